/* Stand-in for the OA server's work report (工作报告) commands 1121-1126; see OaServer. */
package com.selritia.oa_school.stub;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Day / week / month reports kept in OaServer.data.reports (seeded from the "reports" key): a
 * report reaches each of its receivers, who have their own unread flag (set read when they open
 * it), and carries its attachments and replies. A public reply is seen by everyone on the report,
 * a private one only by the report's sender and the reply's author. Uploaded attachments are
 * stored under filesDir/upload/report/ and served over HTTP.
 */
class ReportStub {
    static class Reports {
        List<Rep> reports = new ArrayList<>();
    }

    /** One report. type 0 day / 1 week / 2 month; time is its period ("yyyy-MM-dd",
     *  "start/end" of a week, or the month's first day); contentType 0 text, 1 HTML. */
    static class Rep {
        long id;
        int type, senderId, contentType;
        String time, subtitle, content, sendTime;
        List<Integer> receivers = new ArrayList<>();
        Set<Integer> readBy = new HashSet<>();
        List<Att> attachments = new ArrayList<>();
        List<Reply> replies = new ArrayList<>();
    }
    static class Att { String name, path; }
    static class Reply {
        long id;
        int senderId;
        boolean open;
        String time, content;
        List<Att> attachments = new ArrayList<>();
    }

    private static final String DAY = "yyyy-MM-dd";
    private final OaServer s;
    private final Reports data;

    ReportStub(OaServer s) {
        this.s = s;
        if (s.data.reports == null) s.data.reports = new Reports();
        this.data = s.data.reports;
        s.register(1121, true, this::write);
        s.register(1122, true, this::sentList);
        s.register(1123, true, this::receivedList);
        s.register(1124, true, this::detail);
        s.register(1125, true, this::reply);
        s.register(1126, true, this::replyList);
    }

    /** 1121 write: int type, s time, s subtitle, s receiverIds (CSV), s content, int n, n x {s name, file}
     *  -> int status: 0 sent, -1 no valid receiver, 2 the period has not begun, 3 a receiver is the sender. */
    private int write(OaServer.Req r, OaServer.Out o) throws Exception {
        Rep m = new Rep();
        m.type = r.in.i();
        m.time = r.in.s();
        m.subtitle = r.in.s();
        String ids = r.in.s();
        m.content = r.in.s();
        m.senderId = r.session.user.id;
        for (String id : ids.split(",")) {
            if (id.trim().isEmpty()) continue;
            int uid = Integer.parseInt(id.trim());
            if (uid == m.senderId || name(uid).isEmpty()) {
                o.i(uid == m.senderId ? 3 : -1);
                return OaServer.OK;
            }
            if (!m.receivers.contains(uid)) m.receivers.add(uid);
        }
        if (m.receivers.isEmpty()) {
            o.i(-1);
            return OaServer.OK;
        }
        if (m.type == 2 && m.time.length() == 7) m.time += "-01";
        Date start = new SimpleDateFormat(DAY).parse(m.time);
        if (start.after(new Date())) {
            o.i(2);
            return OaServer.OK;
        }
        m.id = 1;
        for (Rep x : data.reports) m.id = Math.max(m.id, x.id + 1);
        m.attachments = attachments(r, "upload/report/" + m.id + "/");
        m.sendTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        data.reports.add(m);
        o.i(0);
        return OaServer.OK;
    }

    /** 1122 sent: int type, int pageSize, int pageNum -> int total, int n, n x {long id, s title,
     *  s state (未阅读 until every receiver has read it), s time, bool hasAtt, bool replied, bool late}, newest first. */
    private int sentList(OaServer.Req r, OaServer.Out o) throws ParseException {
        int type = r.in.i(), size = r.in.i(), num = r.in.i();
        int uid = r.session.user.id;
        List<Rep> hits = new ArrayList<>();
        for (int i = data.reports.size() - 1; i >= 0; i--) {
            Rep m = data.reports.get(i);
            if (m.senderId == uid && m.type == type) hits.add(m);
        }
        List<Rep> page = OaServer.page(hits, size, num);
        o.i(hits.size()).i(page.size());
        for (Rep m : page)
            o.l(m.id).s(title(m)).s(m.readBy.containsAll(m.receivers) ? "已阅读" : "未阅读").s(m.time)
                    .b(!m.attachments.isEmpty()).b(!m.replies.isEmpty()).b(late(m));
        return OaServer.OK;
    }

    /** 1123 received: int type, int pageSize, int pageNum -> int total, int n, n x {long id, s title,
     *  int senderId, s senderName, s state (the caller's own 未阅读 / 已阅读), s time, bool hasAtt, bool late}, newest first. */
    private int receivedList(OaServer.Req r, OaServer.Out o) throws ParseException {
        int type = r.in.i(), size = r.in.i(), num = r.in.i();
        int uid = r.session.user.id;
        List<Rep> hits = new ArrayList<>();
        for (int i = data.reports.size() - 1; i >= 0; i--) {
            Rep m = data.reports.get(i);
            if (m.receivers.contains(uid) && m.type == type) hits.add(m);
        }
        List<Rep> page = OaServer.page(hits, size, num);
        o.i(hits.size()).i(page.size());
        for (Rep m : page)
            o.l(m.id).s(title(m)).i(m.senderId).s(name(m.senderId)).s(m.readBy.contains(uid) ? "已阅读" : "未阅读")
                    .s(m.time).b(!m.attachments.isEmpty()).b(late(m));
        return OaServer.OK;
    }

    /** 1124 detail (sender or receiver; a receiver's copy becomes read): long id -> s title, s sender,
     *  s receivers, s time, s content, int contentType, s names (':'-joined), s paths (':'-joined). */
    private int detail(OaServer.Req r, OaServer.Out o) {
        Rep m = find(r.in.l());
        int uid = r.session.user.id;
        if (m == null || m.senderId != uid && !m.receivers.contains(uid)) return OaServer.DATA_EMPTY;
        if (m.receivers.contains(uid)) m.readBy.add(uid);
        List<String> receivers = new ArrayList<>();
        for (int id : m.receivers) receivers.add(name(id));
        o.s(title(m)).s(name(m.senderId)).s(String.join(",", receivers)).s(m.time).s(m.content).i(m.contentType);
        attachmentFields(o, m.attachments);
        return OaServer.OK;
    }

    /** 1125 reply (sender or receiver): long reportId, s time, s content, bool public, int n, n x {s name, file}
     *  -> bool stored (false for an empty reply). */
    private int reply(OaServer.Req r, OaServer.Out o) throws Exception {
        Rep m = find(r.in.l());
        int uid = r.session.user.id;
        if (m == null || m.senderId != uid && !m.receivers.contains(uid)) return OaServer.DATA_EMPTY;
        Reply p = new Reply();
        p.time = r.in.s();
        p.content = r.in.s();
        p.open = r.in.bool();
        p.senderId = uid;
        p.id = 1;
        for (Rep x : data.reports) for (Reply y : x.replies) p.id = Math.max(p.id, y.id + 1);
        p.attachments = attachments(r, "upload/report/" + m.id + "/reply" + p.id + "/");
        if (p.content.trim().isEmpty() && p.attachments.isEmpty()) {
            o.b(false);
            return OaServer.OK;
        }
        m.replies.add(p);
        o.b(true);
        return OaServer.OK;
    }

    /** 1126 replies the caller may see: long id -> int n, n x {long replyId, int senderId, s name,
     *  s time, s content, s attachment names (':'-joined), s paths (':'-joined)}. */
    private int replyList(OaServer.Req r, OaServer.Out o) {
        Rep m = find(r.in.l());
        int uid = r.session.user.id;
        if (m == null || m.senderId != uid && !m.receivers.contains(uid)) return OaServer.DATA_EMPTY;
        List<Reply> seen = new ArrayList<>();
        for (Reply p : m.replies) if (p.open || uid == m.senderId || uid == p.senderId) seen.add(p);
        o.i(seen.size());
        for (Reply p : seen) {
            o.l(p.id).i(p.senderId).s(name(p.senderId)).s(p.time).s(p.content);
            attachmentFields(o, p.attachments);
        }
        return OaServer.OK;
    }

    // ---------------------------------------------------------------- helpers
    private List<Att> attachments(OaServer.Req r, String dir) throws Exception {
        List<Att> list = new ArrayList<>();
        int n = r.in.i();
        for (int i = 0; i < n; i++) {
            Att a = new Att();
            a.name = r.in.s();
            byte[] bytes = r.in.f();
            a.path = dir + a.name;
            Path f = s.filesDir.resolve(a.path).normalize();
            if (!f.startsWith(s.filesDir.resolve("upload").normalize())) throw new IllegalArgumentException(a.name);
            Files.createDirectories(f.getParent());
            Files.write(f, bytes);
            list.add(a);
        }
        return list;
    }

    private static void attachmentFields(OaServer.Out o, List<Att> list) {
        List<String> names = new ArrayList<>(), paths = new ArrayList<>();
        for (Att a : list) {
            names.add(a.name);
            paths.add(a.path);
        }
        o.s(String.join(":", names)).s(String.join(":", paths));
    }

    private Rep find(long id) {
        for (Rep m : data.reports) if (m.id == id) return m;
        return null;
    }

    private String name(int userId) {
        for (OaServer.User u : s.data.users) if (u.id == userId) return u.name;
        return "";
    }

    private String title(Rep m) {
        return name(m.senderId) + "_" + m.time + (m.subtitle == null || m.subtitle.isEmpty() ? "" : " " + m.subtitle);
    }

    /** Sent after the last day of its period. */
    private static boolean late(Rep m) throws ParseException {
        if (m.sendTime == null) return false;
        SimpleDateFormat day = new SimpleDateFormat(DAY);
        Calendar end = Calendar.getInstance();
        end.setTime(day.parse(m.time.substring(m.time.lastIndexOf('/') + 1)));
        if (m.type == 2) end.set(Calendar.DAY_OF_MONTH, end.getActualMaximum(Calendar.DAY_OF_MONTH));
        return m.sendTime.substring(0, 10).compareTo(day.format(end.getTime())) > 0;
    }
}
