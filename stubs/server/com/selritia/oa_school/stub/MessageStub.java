/* Stand-in for the OA server's SMS commands (1102, 1104, 2114), part of OaServer. */
package com.selritia.oa_school.stub;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * SMS platform of the stand-in: messages sent by a user are stored for their receivers and listed
 * as sent, or as waiting while their scheduled time is ahead. A message that reaches users' inboxes
 * (at its time, seen when an SMS command comes) is an unread "message" item in OaServer's data (the
 * panel count), read by a user once it is listed for them.
 * Parents (contactIds) are those of PeopleStub. Seeded from the "sms" key of stubs/oa-data.json.
 */
class MessageStub {
    /** Seeded data: the stored messages and each user's signatures. */
    static class Sms {
        List<Msg> messages = new ArrayList<>();
        List<Signatures> signatures = new ArrayList<>();
    }

    /** One message. kind 2 = sent on the platform, 3 = a reply from a phone (no sender id);
     *  item = its unread item on the panel (0: none, read). */
    static class Msg {
        int id, kind = 2, senderId, item;
        String senderName, senderPhone, content, time, recvPhone;
        List<Integer> receivers = new ArrayList<>(), contacts = new ArrayList<>();
    }

    static class Signatures {
        int userId;
        boolean allowChange;
        List<Pair> items = new ArrayList<>();
    }

    static class Pair { String key, value; }

    private static final String TIME = "yyyy-MM-dd HH:mm:ss";
    /** Msg.item of a message not yet delivered (its item is made when its time comes). */
    private static final int SCHEDULED = -1;
    private final OaServer server;
    private final Sms sms;

    MessageStub(OaServer server) {
        this.server = server;
        if (server.data.sms == null) server.data.sms = new Sms();
        this.sms = server.data.sms;
        server.register(1102, true, this::list);
        server.register(1104, true, this::send);
        server.register(2114, true, this::signatures);
    }

    /** 1102: int pageSize, int pageNum, int type (0 waiting, 1 sent, 2/3 received of that kind)
     *  -> int recordCount, int n, n x {s id, i senderId, s senderName, s senderPhone, s content,
     *  s sendTime, s state, s recvPhone, s receiverName}, newest first. */
    private int list(OaServer.Req r, OaServer.Out o) {
        int size = r.in.i(), num = r.in.i(), type = r.in.i();
        int uid = r.session.user.id;
        deliver();
        String now = new SimpleDateFormat(TIME).format(new Date());
        List<Msg> hits = new ArrayList<>();
        for (int i = sms.messages.size() - 1; i >= 0; i--) {
            Msg m = sms.messages.get(i);
            boolean due = m.time.compareTo(now) <= 0;
            if (type == 0 ? m.senderId == uid && !due
                    : type == 1 ? m.senderId == uid && due
                    : m.kind == type && due && m.receivers.contains(uid))
                hits.add(m);
        }
        List<Msg> page = OaServer.page(hits, size, num);
        o.i(hits.size()).i(page.size());
        for (Msg m : page) {
            String state;
            if (type == 0) {
                state = "待发送";
            } else if (type == 1) {
                state = "已发送";
            } else {
                OaServer.Item it = item(m);
                if (it == null) {
                    state = "已读";
                } else {
                    state = it.readBy.add(uid) ? "未读" : "已读";
                }
            }
            o.s(String.valueOf(m.id)).i(m.senderId).s(m.senderName).s(m.senderPhone).s(m.content)
                    .s(m.time).s(state).s(m.recvPhone).s(receiverNames(m));
        }
        return OaServer.OK;
    }

    /** 1104: s content, s time ("" = now, else "yyyy-MM-dd HH:mm:ss"), s recvPhone, s userIds, s contactIds
     *  -> bool ok. Refused (false) without content, without a receiver or with a time it can't read. */
    private int send(OaServer.Req r, OaServer.Out o) {
        String content = r.in.s(), time = r.in.s(), recvPhone = r.in.s(), userIds = r.in.s(), contactIds = r.in.s();
        Msg m = new Msg();
        m.receivers = ids(userIds);
        m.contacts = ids(contactIds);
        SimpleDateFormat f = new SimpleDateFormat(TIME);
        f.setLenient(false);
        try {
            m.time = time.isEmpty() ? f.format(new Date()) : f.format(f.parse(time));
        } catch (ParseException | IllegalArgumentException e) {
            o.b(false);
            return OaServer.OK;
        }
        if (content.trim().isEmpty() || m.receivers == null || m.contacts == null
                || m.receivers.isEmpty() && m.contacts.isEmpty()) {
            o.b(false);
            return OaServer.OK;
        }
        for (int id : m.receivers) {
            if (id <= 0 || server.userArg(r, id) == null) {
                o.b(false);
                return OaServer.OK;
            }
        }
        for (int id : m.contacts) {
            if (parent(id) == null) {
                o.b(false);
                return OaServer.OK;
            }
        }
        OaServer.User me = r.session.user;
        m.id = sms.messages.isEmpty() ? 1 : sms.messages.get(sms.messages.size() - 1).id + 1;
        m.senderId = me.id;
        m.senderName = me.name;
        m.senderPhone = me.phone;
        m.content = content;
        StringBuilder phones = new StringBuilder(recvPhone);
        if (phones.length() == 0) {
            for (int id : m.receivers) phones.append(phones.length() == 0 ? "" : ",").append(server.userArg(r, id).phone);
            for (int id : m.contacts) phones.append(phones.length() == 0 ? "" : ",").append(parent(id).phone);
        }
        m.recvPhone = phones.toString();
        m.item = m.receivers.isEmpty() ? 0 : SCHEDULED;
        sms.messages.add(m);
        deliver();
        o.b(true);
        return OaServer.OK;
    }

    /** 2114: int flag (3) -> bool isAllowedChange, int n, n x {s key, s value}: the user's signatures. */
    private int signatures(OaServer.Req r, OaServer.Out o) {
        r.in.i();
        for (Signatures s : sms.signatures) {
            if (s.userId == r.session.user.id) {
                o.b(s.allowChange).i(s.items.size());
                for (Pair p : s.items) o.s(p.key).s(p.value);
                return OaServer.OK;
            }
        }
        o.b(false).i(0);
        return OaServer.OK;
    }

    /** Messages whose time has come reach their receivers: each becomes an unread item of the panel. */
    private void deliver() {
        String now = new SimpleDateFormat(TIME).format(new Date());
        for (Msg m : sms.messages) {
            if (m.item != SCHEDULED || m.time.compareTo(now) > 0) continue;
            OaServer.Item it = new OaServer.Item();
            it.id = 1;
            for (OaServer.Item x : server.data.items) it.id = Math.max(it.id, x.id + 1);
            it.type = "message";
            it.title = m.content;
            it.receivers.addAll(m.receivers);
            server.data.items.add(it);
            m.item = it.id;
        }
    }

    /** The panel's unread item of a received message (none for seeded phone replies). */
    private OaServer.Item item(Msg m) {
        for (OaServer.Item it : server.data.items) if (it.id == m.item && m.item != 0) return it;
        return null;
    }

    private String receiverNames(Msg m) {
        StringBuilder sb = new StringBuilder();
        for (OaServer.User u : server.data.users)
            if (m.receivers.contains(u.id)) sb.append(sb.length() == 0 ? "" : ",").append(u.name);
        for (int id : m.contacts) {
            PeopleStub.Parent p = parent(id);
            if (p != null) sb.append(sb.length() == 0 ? "" : ",").append(p.name.isEmpty() ? p.phone : p.name);
        }
        return sb.toString();
    }

    /** A parent of the "people" data (PeopleStub). */
    private PeopleStub.Parent parent(long id) {
        if (server.data.people != null)
            for (PeopleStub.Parent p : server.data.people.parents) if (p.id == id) return p;
        return null;
    }

    /** "1,2,3" -> ids; "" -> none; null when a part is not a number. */
    private static List<Integer> ids(String csv) {
        List<Integer> list = new ArrayList<>();
        for (String s : csv.split(",")) {
            if (s.trim().isEmpty()) continue;
            try {
                list.add(Integer.parseInt(s.trim()));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return list;
    }
}
