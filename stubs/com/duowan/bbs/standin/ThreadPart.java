/*
 * Keeps every thread's posts, likes, comments, reports and uploaded pictures only in memory lists
 * and maps, which reset empties. The real forum keeps them stored instead. Each pid and attachment
 * id is one plus the post's or picture's position in these collections.
 */
package com.duowan.bbs.standin;

import static com.duowan.bbs.standin.ForumServer.message;
import static com.duowan.bbs.standin.ForumServer.variables;

import com.duowan.bbs.standin.ForumServer.ForumThread;
import com.duowan.bbs.standin.ForumServer.User;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/** Part of the forum stand-in (see ForumServer): threads and their posts, likes, reports, uploads and comments. */
public class ThreadPart implements ForumServer.Part {

    /** Posts on a page of a thread, comments on a page of a post's comments. */
    public static final int PER_PAGE = 10;
    /** Where uploaded pictures are served, under the server's address. */
    static final String ATTACHMENT_PATH = "/data/attachment/forum/";

    /** A post of a thread; the first one opens it. */
    public static class Post {
        public final int pid;
        public final ForumThread thread;
        public final boolean first;
        public final User author;
        public String message;
        public final long dateline;
        /** the pictures attached to the post */
        public final List<Integer> aids = new ArrayList<>();
        final Set<Integer> likers = new HashSet<>();
        final List<Comment> comments = new ArrayList<>();

        Post(int pid, ForumThread thread, boolean first, User author, String message) {
            this.pid = pid;
            this.thread = thread;
            this.first = first;
            this.author = author;
            this.message = message;
            this.dateline = System.currentTimeMillis() / 1000;
        }
    }

    /** A comment (点评) on a post, answering another user or none. */
    public static class Comment {
        public final int id;
        public final User author;
        public final String comment;
        public final User replied;

        Comment(int id, User author, String comment, User replied) {
            this.id = id;
            this.author = author;
            this.comment = comment;
            this.replied = replied;
        }
    }

    /** An uploaded picture. */
    static class Picture {
        final byte[] data;
        final int width;
        final int height;

        Picture(byte[] data, int width, int height) {
            this.data = data;
            this.width = width;
            this.height = height;
        }
    }

    private final ForumServer server;
    final List<Post> posts = new ArrayList<>();
    final Map<Integer, Picture> pictures = new HashMap<>();
    /** tid -> uids that liked the thread */
    final Map<Integer, Set<Integer>> threadLikers = new HashMap<>();
    /** the reports made, as "pid:reason" */
    public final List<String> reports = new ArrayList<>();
    private int lastCommentId;

    ThreadPart(ForumServer server) {
        this.server = server;
    }

    @Override
    public void reset() {
        posts.clear();
        pictures.clear();
        threadLikers.clear();
        reports.clear();
        lastCommentId = 0;
    }

    /** Adds a post to the thread (its first post opens it), with the uploaded pictures aids. */
    public Post addPost(ForumThread thread, User author, String message, List<Integer> aids) {
        synchronized (server) {
            Post post = new Post(posts.size() + 1, thread, postsOf(thread, 0).isEmpty(), author, message);
            post.aids.addAll(aids);
            posts.add(post);
            return post;
        }
    }

    /** Keeps a picture (PNG or JPEG bytes) and returns its attachment id. */
    public int addPicture(byte[] data) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
        if (image == null) {
            throw new IOException("not a picture");
        }
        synchronized (server) {
            pictures.put(pictures.size() + 1, new Picture(data, image.getWidth(), image.getHeight()));
            return pictures.size();
        }
    }

    public Comment addComment(Post post, User author, String text, User replied) {
        synchronized (server) {
            Comment comment = new Comment(++lastCommentId, author, text, replied);
            post.comments.add(comment);
            return comment;
        }
    }

    /** A plain PNG picture of the size. */
    public static byte[] picture(int width, int height) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** Seeds the thread with its opening post, holding a picture, and replies by the users in turn. */
    public List<Post> seed(ForumThread thread, int replies, User... repliers) throws IOException {
        List<Post> seeded = new ArrayList<>();
        int aid = addPicture(picture(8, 6));
        seeded.add(addPost(thread, thread.author, thread.subject + "[attach]" + aid + "[/attach]",
                Collections.singletonList(aid)));
        for (int i = 1; i <= replies; i++) {
            seeded.add(addPost(thread, repliers[i % repliers.length], "reply" + i, Collections.<Integer>emptyList()));
        }
        return seeded;
    }

    /** How many replies the thread has: its posts after the opening one. */
    int replies(ForumThread thread) {
        return Math.max(postsOf(thread, 0).size() - 1, 0);
    }

    /** The thread's posts, all or (authorid not 0) one author's. */
    private List<Post> postsOf(ForumThread thread, int authorid) {
        List<Post> list = new ArrayList<>();
        for (Post post : posts) {
            if (post.thread == thread && (authorid == 0 || post.author.uid == authorid)) {
                list.add(post);
            }
        }
        return list;
    }

    private ForumThread thread(Map<String, String> params) {
        int tid = Integer.parseInt(params.getOrDefault("tid", "0"));
        return tid >= 1 && tid <= server.threads.size() ? server.threads.get(tid - 1) : null;
    }

    private Post post(ForumThread thread, Map<String, String> params) {
        int pid = Integer.parseInt(params.getOrDefault("pid", "0"));
        return pid >= 1 && pid <= posts.size() && posts.get(pid - 1).thread == thread ? posts.get(pid - 1) : null;
    }

    /** Serves an uploaded picture, and under name + ".thumb.jpg" its thumbnail, half its size. */
    void serveAttachment(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(ATTACHMENT_PATH.length());
        String name = path.replace(".thumb.jpg", "");
        Picture picture;
        synchronized (server) {
            picture = name.matches("\\d+\\.png") ? pictures.get(Integer.parseInt(name.substring(0, name.length() - 4))) : null;
        }
        byte[] data = picture == null ? null : picture.data;
        if (picture != null && !path.equals(name)) {
            BufferedImage thumb = new BufferedImage(Math.max(picture.width / 2, 1), Math.max(picture.height / 2, 1), BufferedImage.TYPE_INT_RGB);
            thumb.createGraphics().drawImage(ImageIO.read(new ByteArrayInputStream(data)), 0, 0, thumb.getWidth(), thumb.getHeight(), null);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(thumb, "jpg", out);
            data = out.toByteArray();
        }
        exchange.getResponseHeaders().set("Content-Type", path.equals(name) ? "image/png" : "image/jpeg");
        exchange.sendResponseHeaders(data == null ? 404 : 200, data == null ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (data != null) {
                out.write(data);
            }
        }
    }

    @Override
    public Map<String, Object> answer(String module, Map<String, String> params, User user) {
        switch (module) {
            case "viewthread": {
                ForumThread thread = thread(params);
                if (thread == null) {
                    return message(variables(user), "thread_nonexistence", "主题不存在");
                }
                List<Post> all = postsOf(thread, 0);
                List<Post> list = postsOf(thread, Integer.parseInt(params.getOrDefault("authorid", "0")));
                if ("1".equals(params.get("ordertype"))) {
                    Collections.reverse(list);
                }
                int totalpage = Math.max((list.size() + PER_PAGE - 1) / PER_PAGE, 1);
                int page = Math.min(totalpage, Math.max(1, Integer.parseInt(params.getOrDefault("page", "1"))));
                Post quoted = post(thread, params);
                if (quoted != null && list.contains(quoted)) {
                    page = list.indexOf(quoted) / PER_PAGE + 1;
                }
                List<Map<String, Object>> postlist = new ArrayList<>();
                for (Post post : list.subList(Math.min((page - 1) * PER_PAGE, list.size()), Math.min(page * PER_PAGE, list.size()))) {
                    postlist.add(postJson(post, all.indexOf(post) + 1, user));
                }
                Map<String, Object> threadJson = new LinkedHashMap<>();
                threadJson.put("tid", thread.tid);
                threadJson.put("forum_fid", thread.fid);
                threadJson.put("authorid", thread.author.uid);
                threadJson.put("author", thread.author.username);
                threadJson.put("subject", thread.subject);
                threadJson.put("replies", replies(thread));
                Set<Integer> likers = threadLikers.getOrDefault(thread.tid, Collections.<Integer>emptySet());
                threadJson.put("is_recommend", user != null && likers.contains(user.uid) ? 1 : 0);
                threadJson.put("recommend_add", likers.size());
                threadJson.put("favour_status", user != null && server.userPart.collects(user, thread.tid) ? 1 : 0);
                Map<String, Object> variables = variables(user);
                variables.put("fid", thread.fid);
                variables.put("totalpage", totalpage);
                variables.put("jump_quote_reply_current_page", page);
                variables.put("thread", threadJson);
                variables.put("postlist", postlist);
                return message(variables, null, null);
            }
            case "recommend": {
                ForumThread thread = thread(params);
                Post post = post(thread, params);
                if (user == null) {
                    return message(variables(null), "to_login", "请先登录");
                } else if (thread == null || (post == null && params.containsKey("pid"))) {
                    return message(variables(user), "thread_nonexistence", "主题不存在");
                }
                Set<Integer> likers = post != null ? post.likers : threadLikers.computeIfAbsent(thread.tid, tid -> new HashSet<>());
                if (!likers.add(user.uid)) {
                    return message(variables(user), "recommend_duplicate", "您已经赞过了");
                }
                return message(variables(user), "recommend_succeed", "");
            }
            case "report": {
                Post post = post(thread(params), params);
                if (user == null) {
                    return message(variables(null), "to_login", "请先登录");
                } else if (post == null) {
                    return message(variables(user), "post_nonexistence", "帖子不存在");
                }
                reports.add(post.pid + ":" + params.get("message"));
                return message(variables(user), "report_succeed", "");
            }
            case "uploadimage": {
                if (user == null) {
                    return message(variables(null), "to_login", "请先登录");
                }
                Map<String, Object> variables = variables(user);
                try {
                    variables.put("aid", String.valueOf(addPicture(Base64.getDecoder().decode(params.getOrDefault("image", "")))));
                } catch (IOException | IllegalArgumentException e) {
                    return message(variables, "upload_failed", "图片无效");
                }
                return message(variables, "upload_succeed", "");
            }
            case "sendreply": {
                ForumThread thread = thread(params);
                String text = params.getOrDefault("message", "").trim();
                if (user == null) {
                    return message(variables(null), "to_login", "请先登录");
                } else if (thread == null) {
                    return message(variables(user), "thread_nonexistence", "主题不存在");
                } else if (text.isEmpty()) {
                    return message(variables(user), "post_sm_isnull", "内容不能为空");
                }
                List<Integer> aids = new ArrayList<>();
                for (String aid : params.getOrDefault("aids", "").split(",")) {
                    if (!aid.isEmpty() && pictures.containsKey(Integer.valueOf(aid))) {
                        aids.add(Integer.valueOf(aid));
                    }
                }
                Post post = addPost(thread, user, text, aids);
                server.messagePart.mention(user, text, thread.tid, post.pid);
                Map<String, Object> variables = variables(user);
                variables.put("pid", post.pid);
                return message(variables, "post_reply_succeed", "回复成功");
            }
            case "postcomments": {
                Post post = post(thread(params), params);
                if (post == null) {
                    return message(variables(user), "post_nonexistence", "帖子不存在");
                }
                int page = Integer.parseInt(params.getOrDefault("page", "1"));
                List<Comment> comments = post.comments;
                Map<String, Object> variables = variables(user);
                variables.put("list", commentsJson(comments.subList(Math.min((page - 1) * PER_PAGE, comments.size()),
                        Math.min(page * PER_PAGE, comments.size()))));
                variables.put("perpage", PER_PAGE);
                return message(variables, null, null);
            }
            case "sendcomment": {
                Post post = post(thread(params), params);
                String text = params.getOrDefault("message", "").trim();
                if (user == null) {
                    return message(variables(null), "to_login", "请先登录");
                } else if (post == null) {
                    return message(variables(user), "post_nonexistence", "帖子不存在");
                } else if (text.isEmpty()) {
                    return message(variables(user), "comment_isnull", "内容不能为空");
                }
                User replied = null;
                for (Comment comment : post.comments) {
                    if (String.valueOf(comment.id).equals(params.get("cid"))) {
                        replied = comment.author;
                    }
                }
                addComment(post, user, text, replied);
                server.messagePart.mention(user, text, post.thread.tid, post.pid);
                return message(variables(user), "comment_add_succeed", "点评成功");
            }
            default:
                return null;
        }
    }

    private Map<String, Object> postJson(Post post, int number, User user) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("pid", post.pid);
        item.put("tid", post.thread.tid);
        item.put("first", post.first ? 1 : 0);
        item.put("authorid", post.author.uid);
        item.put("author", post.author.username);
        item.put("dbdateline", post.dateline);
        item.put("number", number + "楼");
        item.put("message", post.message);
        List<Integer> imagelist = new ArrayList<>();
        List<Map<String, Object>> attachments = new ArrayList<>();
        for (int aid : post.aids) {
            if (!post.message.contains("[attach]" + aid + "[/attach]")) {
                imagelist.add(aid);
            }
            Map<String, Object> attachment = new LinkedHashMap<>();
            attachment.put("aid", String.valueOf(aid));
            attachment.put("url", ATTACHMENT_PATH.substring(1));
            attachment.put("attachment", aid + ".png");
            attachment.put("width", pictures.get(aid).width);
            attachment.put("height", pictures.get(aid).height);
            attachments.add(attachment);
        }
        item.put("imagelist", imagelist);
        item.put("attachments", attachments);
        item.put("is_recommend", user != null && post.likers.contains(user.uid) ? 1 : 0);
        item.put("support", post.likers.size());
        Map<String, Object> comments = new LinkedHashMap<>();
        comments.put("count", post.comments.size());
        comments.put("list", commentsJson(post.comments.subList(0, Math.min(3, post.comments.size()))));
        item.put("comments", comments);
        return item;
    }

    private static List<Map<String, Object>> commentsJson(List<Comment> comments) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Comment comment : comments) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", comment.id);
            item.put("comment", comment.comment);
            item.put("authorid", comment.author.uid);
            item.put("author", comment.author.username);
            item.put("replied_uid", comment.replied == null ? 0 : comment.replied.uid);
            item.put("replied_username", comment.replied == null ? "" : comment.replied.username);
            list.add(item);
        }
        return list;
    }
}
