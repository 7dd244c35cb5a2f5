/*
 * Turns one page of the forum's thread-list answer into the getters a screen reads. Gson-named
 * fields are flattened here: grouped sub-forums become one list, and the type id-to-name map
 * becomes ThreadType objects. Sign-in comes from the inherited member_uid. The inner UserInfo
 * reads the outer prestige and favorite_status live, so it reflects this object's current fields.
 */
package com.duowan.bbs.bean;

import com.duowan.bbs.comm.ForumDisplayVar;
import com.duowan.bbs.comm.Rsp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A page of a forum's threads as the older ThreadList reads it: the forum's "forumdisplay" answer. */
public class ThreadListData extends Rsp.Variables {

    public ForumDisplayVar.Forum forum;
    public ArrayList<ForumDisplayVar.SubListItem> sublist;
    public ForumDisplayVar.ThreadTypes threadtypes;
    public ForumDisplayVar.Prestige prestige;
    public ArrayList<ThreadItem> forum_threadlist;
    /** whether the user keeps the forum among the favourites */
    public boolean favorite_status;
    /**
     * Transient keeps this out of parsing and serialization, so a caller sets it through setResult
     * after the answer arrives.
     */
    private transient Result result;

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public String getForumName() {
        return forum == null ? null : forum.name;
    }

    public String getDescription() {
        return forum == null ? null : forum.description;
    }

    public String getIconUrl() {
        // An empty icon string counts as absent, so callers only need to test for null.
        return forum == null || forum.forumicon == null || forum.forumicon.isEmpty() ? null : forum.forumicon;
    }

    /** The forums below this one. */
    public ArrayList<ForumDisplayVar.Forum> getSubForums() {
        ArrayList<ForumDisplayVar.Forum> forums = new ArrayList<>();
        if (sublist != null) {
            for (ForumDisplayVar.SubListItem item : sublist) {
                // Each sublist item holds a group of forums, and the groups are concatenated in
                // order; this expects every item's data to be non-null.
                forums.addAll(item.data);
            }
        }
        return forums;
    }

    public List<ThreadItem> getThreads() {
        // Returns the parsed list itself, so changes made by the caller show up here; only a
        // missing list gets a fresh empty one.
        return forum_threadlist == null ? new ArrayList<ThreadItem>() : forum_threadlist;
    }

    /** The forum answers no tags. */
    public List<ThreadType> getTags() {
        return new ArrayList<>();
    }

    public List<ThreadType> getTypes() {
        List<ThreadType> types = new ArrayList<>();
        if (threadtypes != null && threadtypes.types != null) {
            for (Map.Entry<String, String> entry : threadtypes.types.entrySet()) {
                ThreadType type = new ThreadType();
                // The keys are type ids held as strings; a non-numeric key makes parseInt throw
                // NumberFormatException.
                type.setId(Integer.parseInt(entry.getKey()));
                type.setName(entry.getValue());
                types.add(type);
            }
        }
        return types;
    }

    /** A signed-in user may post. */
    public boolean canPost() {
        // A guest answers a member_uid of 0.
        return member_uid > 0;
    }

    /** The forum answers neither the date nor the author of the forum. */
    public boolean isInfoHidden() {
        return true;
    }

    public String getDate() {
        return null;
    }

    public String getAuthor() {
        return null;
    }

    public int getFavoriteCount() {
        // Both counters read the inherited notice and are 0 when the answer carries none.
        return notice == null ? 0 : notice.newpm;
    }

    public int getReplyCount() {
        return notice == null ? 0 : notice.newprompt;
    }

    /** The signed-in user's standing in the forum, null for a guest. */
    public UserInfo getUserInfo() {
        // UserInfo dereferences prestige on every call, so a null prestige returns no UserInfo
        // instead of one that would throw.
        return member_uid > 0 && prestige != null ? new UserInfo() : null;
    }

    public class UserInfo {

        public boolean isLevelEnabled() {
            return prestige.open_pname;
        }

        public boolean hasJoined() {
            return prestige.attention_status;
        }

        public boolean canFavorite() {
            return true;
        }

        public boolean isFavorited() {
            return favorite_status;
        }

        public int getCredits() {
            return prestige.pvalue;
        }

        public int getLevel() {
            return prestige.plevel;
        }

        public String getLevelName() {
            return prestige.pname;
        }

        /** The prestige where the user's level starts: where the level below ends. */
        public int getLevelMinCredits() {
            // For plevel 3 this reads the entry for 2 and getLevelMaxCredits reads the entry for
            // 3; entries of 100 and 250 give a range of 100 to 250.
            Integer end = prestige.plevel_setting == null ? null : prestige.plevel_setting.get(prestige.plevel - 1);
            return end == null ? 0 : end;
        }

        public int getLevelMaxCredits() {
            Integer end = prestige.plevel_setting == null ? null : prestige.plevel_setting.get(prestige.plevel);
            // With no entry for the level, the maximum falls back to the user's own credits.
            return end == null ? prestige.pvalue : end;
        }
    }
}
