/* Stand-in for the OA server's mail commands (1105-1107, 1127, 2125-2128), part of OaServer. */
package com.selritia.oa_school.stub;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Mail of the stand-in. A mail is a "mail" item in OaServer's data (title, the receivers who still
 * have it in their inbox, who has read it: the panel count) with its text, attachments and
 * receivers here. Each mail lies in the sender's outbox and in each receiver's inbox; the app
 * addresses those box entries by their own id (1105 mailId) and the mail by the item id (1105 id).
 * Sent attachments are stored under filesDir/upload/mail/&lt;id&gt;/ and served over HTTP.
 * Seeded from the "mail" key of stubs/oa-data.json.
 */
class MailStub {
    /** Seeded data: the mails. */
    static class Mails {
        List<Mail> mails = new ArrayList<>();
    }

    /** One mail; item = the id of its item, attachments = paths under the file root, '\'-separated. */
    static class Mail {
        int item, senderId, contentType;
        String time, content;
        List<Integer> receivers = new ArrayList<>();
        List<String> attachments = new ArrayList<>();
    }

    /** A mail in one user's box: the sender's outbox or a receiver's inbox. */
    static class Box {
        long id;
        Mail mail;
        int userId;
        boolean inbox, deleted, urged;
        String readTime = "";
    }

    private static final int SAVE_DATA_ERROR = 103;
    private final OaServer server;
    private final Mails data;
    private final List<Box> boxes = new ArrayList<>();

    MailStub(OaServer server) {
        this.server = server;
        if (server.data.mail == null) server.data.mail = new Mails();
        this.data = server.data.mail;
        for (Mail m : data.mails) file(m);
        server.register(1105, true, this::list);
        server.register(1106, true, this::get);
        server.register(1107, true, this::send);
        server.register(1127, true, this::delete);
        server.register(2125, true, this::transpond);
        server.register(2126, true, this::related);
        server.register(2127, true, this::readDetail);
        server.register(2128, true, this::urge);
    }

    /** 1105: int pageSize, int pageNum, int type (0 outbox, 1 inbox) -> int recordCount, int n,
     *  n x {long mailId (box), long id (mail), int senderId, s senderName, s title, s state, s sendTime,
     *  s receiverList}, newest first. */
    private int list(OaServer.Req r, OaServer.Out o) {
        int size = r.in.i(), num = r.in.i(), type = r.in.i();
        List<Box> hits = new ArrayList<>();
        for (int i = boxes.size() - 1; i >= 0; i--) {
            Box b = boxes.get(i);
            if (b.userId == r.session.user.id && b.inbox == (type == 1) && !b.deleted) hits.add(b);
        }
        hits.sort((a, b) -> b.mail.time.compareTo(a.mail.time));
        List<Box> page = OaServer.page(hits, size, num);
        o.i(hits.size()).i(page.size());
        for (Box b : page)
            o.l(b.id).l(b.mail.item).i(b.mail.senderId).s(name(b.mail.senderId)).s(item(b.mail).title)
                    .s(state(b)).s(b.mail.time).s(names(b.mail.receivers, -1));
        return OaServer.OK;
    }

    /** 1106: long mailId (box) -> int senderId, s senderName, s title, s state, s sendTime, s receiverList,
     *  s receiverListId, s content, int contentType, s attachPaths (':'-joined), s copyTo, s secretCopyTo.
     *  Opening an inbox mail marks it read. */
    private int get(OaServer.Req r, OaServer.Out o) {
        Box b = box(r, r.in.l());
        if (b == null) return OaServer.DATA_EMPTY;
        Mail m = b.mail;
        if (b.inbox && item(m).readBy.add(b.userId)) b.readTime = now();
        o.i(m.senderId).s(name(m.senderId)).s(item(m).title).s(state(b)).s(m.time).s(names(m.receivers, -1))
                .s(ids(m.receivers, -1)).s(m.content).i(m.contentType).s(String.join(":", m.attachments))
                .s("").s("");
        return OaServer.OK;
    }

    /** 1107: s title, s receiverIds (csv), s content, int contentType, bool sendSms, int n,
     *  n x {s fileName, file} -> bool ok (false without title or receivers, or for an unknown receiver). */
    private int send(OaServer.Req r, OaServer.Out o) throws Exception {
        String title = r.in.s(), receivers = r.in.s(), content = r.in.s();
        int contentType = r.in.i();
        r.in.bool();
        o.b(deliver(r, title, receivers, content, contentType, new ArrayList<>()));
        return OaServer.OK;
    }

    /** 2125 reply / forward: s title, s receiverIds, s content, int contentType, int oldN, oldN x s oldPath,
     *  int n, n x {s fileName, file} -> status only (1 sent, 103 refused as by 1107). */
    private int transpond(OaServer.Req r, OaServer.Out o) throws Exception {
        String title = r.in.s(), receivers = r.in.s(), content = r.in.s();
        int contentType = r.in.i();
        List<String> attachments = new ArrayList<>();
        for (int n = r.in.i(); n > 0; n--) attachments.add(r.in.s());
        return deliver(r, title, receivers, content, contentType, attachments) ? OaServer.OK : SAVE_DATA_ERROR;
    }

    /** Reads the new files, stores the mail and files it in the boxes. */
    private boolean deliver(OaServer.Req r, String title, String receiverIds, String content, int contentType,
            List<String> attachments) throws Exception {
        Map<String, byte[]> files = new LinkedHashMap<>();
        for (int n = r.in.i(); n > 0; n--) files.put(r.in.s(), r.in.f());
        List<Integer> receivers = new ArrayList<>();
        for (String s : receiverIds.split(",")) {
            if (s.trim().isEmpty()) continue;
            int id = Integer.parseInt(s.trim());
            if (id <= 0 || server.userArg(r, id) == null) return false;
            if (!receivers.contains(id)) receivers.add(id);
        }
        if (title.trim().isEmpty() || receivers.isEmpty()) return false;

        OaServer.Item it = new OaServer.Item();
        it.id = 1;
        for (OaServer.Item x : server.data.items) it.id = Math.max(it.id, x.id + 1);
        it.type = "mail";
        it.title = title;
        it.receivers.addAll(receivers);
        Mail m = new Mail();
        m.item = it.id;
        m.senderId = r.session.user.id;
        m.time = now();
        m.content = content;
        m.contentType = contentType;
        m.receivers = receivers;
        m.attachments = attachments;
        Path dir = server.filesDir.resolve("upload").resolve("mail").resolve(String.valueOf(it.id));
        for (Map.Entry<String, byte[]> f : files.entrySet()) {
            Path p = dir.resolve(f.getKey()).normalize();
            if (!p.getParent().equals(dir)) return false;
            Files.createDirectories(dir);
            Files.write(p, f.getValue());
            m.attachments.add("upload\\mail\\" + it.id + "\\" + f.getKey());
        }
        server.data.items.add(it);
        data.mails.add(m);
        file(m);
        return true;
    }

    /** 1127: long mailId (box) -> int the number deleted (0 or 1). A deleted inbox mail leaves the panel count. */
    private int delete(OaServer.Req r, OaServer.Out o) {
        Box b = box(r, r.in.l());
        if (b != null) {
            b.deleted = true;
            if (b.inbox) item(b.mail).receivers.remove((Integer) b.userId);
        }
        o.i(b == null ? 0 : 1);
        return OaServer.OK;
    }

    /** 2126: long mailId (box), int flag (31) -> int senderId, s senderName, s receiverIds, s receiverNames,
     *  s ccIds, s ccNames, s bccIds, s bccNames; the asking user is left out of the receivers. */
    private int related(OaServer.Req r, OaServer.Out o) {
        Box b = box(r, r.in.l());
        r.in.i();
        if (b == null) return OaServer.DATA_EMPTY;
        int me = r.session.user.id;
        o.i(b.mail.senderId).s(name(b.mail.senderId)).s(ids(b.mail.receivers, me)).s(names(b.mail.receivers, me))
                .s("").s("").s("").s("");
        return OaServer.OK;
    }

    /** 2127, for the sender only: int pageSize, int pageNum, long id (mail), int flag -> by bit: 1 int readCount,
     *  2 s readNames, 4 int unreadCount, 8 s unreadNames; then int total, int n, n x by bit: 0x10 int receiverId,
     *  0x20 s receiverName, 0x40 int state (0 unread, 2 read, 32 deleted), 0x80 s readTime, 0x100 bool urged,
     *  0x200 long userMailId. */
    private int readDetail(OaServer.Req r, OaServer.Out o) {
        int size = r.in.i(), num = r.in.i();
        long id = r.in.l();
        int flag = r.in.i();
        List<Box> rows = new ArrayList<>();
        for (Box b : boxes)
            if (b.inbox && b.mail.item == id && b.mail.senderId == r.session.user.id) rows.add(b);
        if (rows.isEmpty()) return OaServer.DATA_EMPTY;
        List<Integer> read = new ArrayList<>(), unread = new ArrayList<>();
        for (Box b : rows) (read(b) ? read : unread).add(b.userId);
        if ((flag & 1) != 0) o.i(read.size());
        if ((flag & 2) != 0) o.s(names(read, -1));
        if ((flag & 4) != 0) o.i(unread.size());
        if ((flag & 8) != 0) o.s(names(unread, -1));
        List<Box> page = OaServer.page(rows, size, num);
        o.i(rows.size()).i(page.size());
        for (Box b : page) {
            if ((flag & 0x10) != 0) o.i(b.userId);
            if ((flag & 0x20) != 0) o.s(name(b.userId));
            if ((flag & 0x40) != 0) o.i(b.deleted ? 32 : read(b) ? 2 : 0);
            if ((flag & 0x80) != 0) o.s(b.readTime);
            if ((flag & 0x100) != 0) o.b(b.urged);
            if ((flag & 0x200) != 0) o.l(b.id);
        }
        return OaServer.OK;
    }

    /** 2128: s userMailId (a receiver's box of a mail the user sent) -> status only. */
    private int urge(OaServer.Req r, OaServer.Out o) {
        long id = Long.parseLong(r.in.s());
        for (Box b : boxes) {
            if (b.id == id && b.inbox && b.mail.senderId == r.session.user.id) {
                b.urged = true;
                return OaServer.OK;
            }
        }
        return OaServer.DATA_EMPTY;
    }

    // ---------------------------------------------------------------- helpers
    private void file(Mail m) {
        boxes.add(box(m, m.senderId, false));
        for (int u : m.receivers) boxes.add(box(m, u, true));
    }

    private Box box(Mail m, int userId, boolean inbox) {
        Box b = new Box();
        b.id = 100 + boxes.size();
        b.mail = m;
        b.userId = userId;
        b.inbox = inbox;
        return b;
    }

    /** The session user's box entry with that id, if not deleted. */
    private Box box(OaServer.Req r, long id) {
        for (Box b : boxes) if (b.id == id && b.userId == r.session.user.id && !b.deleted) return b;
        return null;
    }

    private OaServer.Item item(Mail m) {
        for (OaServer.Item it : server.data.items) if (it.id == m.item && "mail".equals(it.type)) return it;
        throw new IllegalStateException("mail without its item: " + m.item);
    }

    private boolean read(Box b) { return item(b.mail).readBy.contains(b.userId); }

    /** Inbox: read by the user; outbox: read by every receiver. */
    private String state(Box b) {
        boolean read = true;
        if (b.inbox) read = read(b);
        else for (Box x : boxes) if (x.inbox && x.mail == b.mail && !read(x)) read = false;
        return read ? "已阅读" : "未阅读";
    }

    private String name(int userId) {
        for (OaServer.User u : server.data.users) if (u.id == userId) return u.name;
        return "";
    }

    private String names(List<Integer> users, int except) {
        StringBuilder sb = new StringBuilder();
        for (int u : users) if (u != except) sb.append(sb.length() == 0 ? "" : ",").append(name(u));
        return sb.toString();
    }

    private static String ids(List<Integer> users, int except) {
        StringBuilder sb = new StringBuilder();
        for (int u : users) if (u != except) sb.append(sb.length() == 0 ? "" : ",").append(u);
        return sb.toString();
    }

    private static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()); }
}
