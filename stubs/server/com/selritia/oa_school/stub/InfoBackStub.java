/* Stand-in for the OA server's message box (留言箱) commands; see OaServer. */
package com.selritia.oa_school.stub;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Message box: messages to users and/or departments, with attachments and replies, kept in
 * OaServer.data.infoBacks (seeded from the "infoBacks" key). Each message has an unread item in
 * data.items (type "infoBack") for its receivers, so the panel's count follows reading (1111).
 * Uploaded attachments are stored under filesDir/upload/infoback/&lt;id&gt;/ and served over HTTP.
 */
class InfoBackStub {
    static class Msg {
        long id;
        int senderId, itemId;
        String topic, content, sendTime;
        Set<Integer> receivers = new HashSet<>(), departments = new HashSet<>(), readBy = new HashSet<>();
        List<Att> attachments = new ArrayList<>();
        List<Reply> replies = new ArrayList<>();
    }
    static class Att { String name, path; }
    static class Reply { int senderId; boolean open; String content, sendTime; }

    private final OaServer s;

    InfoBackStub(OaServer s) {
        this.s = s;
        s.register(1110, true, this::received);
        s.register(2156, true, this::sent);
        s.register(1111, true, this::get);
        s.register(1112, true, this::send);
        s.register(2154, true, this::replies);
        s.register(2155, true, this::reply);
    }

    /** 1110 received: int pageSize, int pageNum -> int recordCount, int n, n x {long id, int type
     *  (0 personal, 1 department), s senderName, s topic, s sendTime}; newest first. */
    private int received(OaServer.Req r, OaServer.Out o) {
        int size = r.in.i(), num = r.in.i();
        OaServer.User u = r.session.user;
        List<Msg> hits = new ArrayList<>();
        for (Msg m : s.data.infoBacks)
            if (m.receivers.contains(u.id) || m.departments.contains(u.departmentId)) hits.add(0, m);
        List<Msg> page = OaServer.page(hits, size, num);
        o.i(hits.size()).i(page.size());
        for (Msg m : page)
            o.l(m.id).i(m.receivers.contains(u.id) ? 0 : 1).s(userName(m.senderId)).s(m.topic).s(m.sendTime);
        return OaServer.OK;
    }

    /** 2156 sent: int pageSize, int pageNum -> int recordCount, int n, n x {long id, s state, s topic, s sendTime}. */
    private int sent(OaServer.Req r, OaServer.Out o) {
        int size = r.in.i(), num = r.in.i();
        List<Msg> hits = new ArrayList<>();
        for (Msg m : s.data.infoBacks) if (m.senderId == r.session.user.id) hits.add(0, m);
        List<Msg> page = OaServer.page(hits, size, num);
        o.i(hits.size()).i(page.size());
        for (Msg m : page) {
            String state = !m.replies.isEmpty() ? "已回复" : !m.readBy.isEmpty() ? "已阅读" : "未阅读";
            o.l(m.id).s(state).s(m.topic).s(m.sendTime);
        }
        return OaServer.OK;
    }

    /** 1111 get (marks it read for a receiver): long id -> int senderId, s senderName, s topic,
     *  s content, s sendTime, int n, n x {s attName, s attUrl (full URL)}. */
    private int get(OaServer.Req r, OaServer.Out o) {
        Msg m = find(r.in.l());
        OaServer.User u = r.session.user;
        if (m == null || !canSee(m, u)) return OaServer.DATA_EMPTY;
        if (m.senderId != u.id) {
            m.readBy.add(u.id);
            for (OaServer.Item it : s.data.items) if (it.id == m.itemId) it.readBy.add(u.id);
        }
        o.i(m.senderId).s(userName(m.senderId)).s(m.topic).s(m.content).s(m.sendTime).i(m.attachments.size());
        for (Att a : m.attachments) o.s(a.name).s(s.fileRoot() + a.path);
        return OaServer.OK;
    }

    /** 1112 send: s receiverIds (CSV, "-1" none), s deptIds (CSV), s topic, s content, int n,
     *  n x {s fileName, f file} -> bool ok. 501 when it names nobody, or no topic or content. */
    private int send(OaServer.Req r, OaServer.Out o) throws Exception {
        Msg m = new Msg();
        for (String id : r.in.s().split(","))
            if (!id.trim().isEmpty() && !id.trim().equals("-1") && s.userArg(r, Integer.parseInt(id.trim())) != null)
                m.receivers.add(Integer.parseInt(id.trim()));
        for (String id : r.in.s().split(","))
            if (!id.trim().isEmpty() && s.findDept(Integer.parseInt(id.trim())) != null)
                m.departments.add(Integer.parseInt(id.trim()));
        m.topic = r.in.s();
        m.content = r.in.s();
        int n = r.in.i();
        if ((m.receivers.isEmpty() && m.departments.isEmpty()) || m.topic.trim().isEmpty() || m.content.trim().isEmpty())
            return OaServer.DATA_EMPTY;
        m.id = 1;
        for (Msg x : s.data.infoBacks) m.id = Math.max(m.id, x.id + 1);
        for (int i = 0; i < n; i++) {
            Att a = new Att();
            a.name = r.in.s();
            byte[] bytes = r.in.f();
            a.path = "upload/infoback/" + m.id + "/" + a.name;
            Path f = s.filesDir.resolve(a.path).normalize();
            if (!f.startsWith(s.filesDir.resolve("upload").normalize())) return OaServer.PARSE_ERROR;
            Files.createDirectories(f.getParent());
            Files.write(f, bytes);
            m.attachments.add(a);
        }
        m.senderId = r.session.user.id;
        m.sendTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        OaServer.Item it = new OaServer.Item();
        for (OaServer.Item x : s.data.items) it.id = Math.max(it.id, x.id + 1);
        it.type = "infoBack";
        it.title = m.topic;
        it.receivers.addAll(receivers(m));
        it.receivers.remove(m.senderId);
        m.itemId = it.id;
        s.data.items.add(it);
        s.data.infoBacks.add(m);
        o.b(true);
        return OaServer.OK;
    }

    /** 2154 replies: long id -> int n, n x {int senderId, s senderName, s content, s sendTime}.
     *  A private reply is shown only to its writer and to the message's sender. */
    private int replies(OaServer.Req r, OaServer.Out o) {
        Msg m = find(r.in.l());
        OaServer.User u = r.session.user;
        if (m == null || !canSee(m, u)) return OaServer.DATA_EMPTY;
        List<Reply> shown = new ArrayList<>();
        for (Reply p : m.replies) if (p.open || p.senderId == u.id || m.senderId == u.id) shown.add(p);
        o.i(shown.size());
        for (Reply p : shown) o.i(p.senderId).s(userName(p.senderId)).s(p.content).s(p.sendTime);
        return OaServer.OK;
    }

    /** 2155 reply: long id, bool isOpen, s content -> status only. */
    private int reply(OaServer.Req r, OaServer.Out o) {
        Msg m = find(r.in.l());
        Reply p = new Reply();
        p.open = r.in.bool();
        p.content = r.in.s();
        OaServer.User u = r.session.user;
        if (m == null || !canSee(m, u) || p.content.trim().isEmpty()) return OaServer.DATA_EMPTY;
        p.senderId = u.id;
        p.sendTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        m.replies.add(p);
        return OaServer.OK;
    }

    private Msg find(long id) {
        for (Msg m : s.data.infoBacks) if (m.id == id) return m;
        return null;
    }

    /** The users a message reaches: its receivers and the members of its departments. */
    private Set<Integer> receivers(Msg m) {
        Set<Integer> ids = new LinkedHashSet<>(m.receivers);
        for (OaServer.User u : s.data.users) if (m.departments.contains(u.departmentId)) ids.add(u.id);
        return ids;
    }

    private boolean canSee(Msg m, OaServer.User u) {
        return m.senderId == u.id || receivers(m).contains(u.id);
    }

    private String userName(int id) {
        for (OaServer.User u : s.data.users) if (u.id == id) return u.name;
        return "";
    }
}
