/* Stand-in for the OA server's instant chat (即时聊天) commands; see OaServer. */
package com.selritia.oa_school.stub;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Instant chat: the contact list, and messages queued per receiver in OaServer.data.imQueue
 * (seeded from the "imQueue" key) until the receiver's poll (1120) takes them. Each queued message
 * has an unread item in data.items (type "im"), marked read when it is taken.
 */
class ImStub {
    static class Talk { int from, to, itemId; String content, time; }

    private final OaServer s;

    ImStub(OaServer s) {
        this.s = s;
        s.register(1118, true, this::contacts);
        s.register(1119, true, this::send);
        s.register(1120, true, this::poll);
    }

    /** 1118 contacts (the other users of the caller's system): int pageSize, int pageNum
     *  -> int recordCount, int n, n x {int userId, s name, s position (job), s dept}. */
    private int contacts(OaServer.Req r, OaServer.Out o) {
        int size = r.in.i(), num = r.in.i();
        OaServer.User me = r.session.user;
        List<OaServer.User> all = new ArrayList<>();
        for (OaServer.User u : s.data.users) if (u.sysId == me.sysId && u.id != me.id) all.add(u);
        List<OaServer.User> page = OaServer.page(all, size, num);
        o.i(all.size()).i(page.size());
        for (OaServer.User u : page) {
            OaServer.Job j = s.findJob(u.jobId);
            OaServer.Dept d = s.findDept(u.departmentId);
            o.i(u.id).s(u.name).s(j == null ? "" : j.name).s(d == null ? "" : d.name);
        }
        return OaServer.OK;
    }

    /** 1119 send: int receiverId, s content, s time -> bool ok (queued for the receiver). */
    private int send(OaServer.Req r, OaServer.Out o) {
        Talk t = new Talk();
        t.to = r.in.i();
        t.content = r.in.s();
        t.time = r.in.s();
        OaServer.User to = t.to > 0 ? s.userArg(r, t.to) : null;
        if (to == null || to.sysId != r.session.user.sysId || t.content.trim().isEmpty()) return OaServer.DATA_EMPTY;
        t.from = r.session.user.id;
        OaServer.Item it = new OaServer.Item();
        for (OaServer.Item x : s.data.items) it.id = Math.max(it.id, x.id + 1);
        it.type = "im";
        it.title = r.session.user.name + "：" + t.content;
        it.receivers.add(t.to);
        t.itemId = it.id;
        s.data.items.add(it);
        s.data.imQueue.add(t);
        o.b(true);
        return OaServer.OK;
    }

    /** 1120 poll: -> int n, n x {int fromId, s fromName, s content, s time}; what was queued for
     *  the caller, which is then cleared. */
    private int poll(OaServer.Req r, OaServer.Out o) {
        int me = r.session.user.id;
        List<Talk> mine = new ArrayList<>();
        for (Iterator<Talk> i = s.data.imQueue.iterator(); i.hasNext(); ) {
            Talk t = i.next();
            if (t.to != me) continue;
            mine.add(t);
            i.remove();
            for (OaServer.Item it : s.data.items) if (it.id == t.itemId) it.readBy.add(me);
        }
        o.i(mine.size());
        for (Talk t : mine) {
            OaServer.User from = s.userArg(r, t.from);
            o.i(t.from).s(from == null ? "" : from.name).s(t.content).s(t.time);
        }
        return OaServer.OK;
    }
}
