package com.duowan.bbs.model;

/** An older editor's draft; the editors keep theirs in the settings, so it holds nothing. */
public class DraftStore {
}
