package com.duowan.bbs.comm;

import java.util.ArrayList;

/** One page of the threads whose subject holds a keyword. */
public class SearchThreadListVar extends Rsp.Variables {

    public ArrayList<ForumDisplayVar.ForumThread> searchresult;
}
