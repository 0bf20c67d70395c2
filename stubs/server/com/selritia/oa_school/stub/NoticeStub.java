/* Stand-in for the OA server's notice commands (1100, 1101), part of OaServer. */
package com.selritia.oa_school.stub;

import java.util.ArrayList;
import java.util.List;

/**
 * Notices of the stand-in. A notice is a "notice" item in OaServer's data (its title, its
 * receivers, who has read it: the panel count) with its text here; opening one (1101) marks it
 * read for the user. Seeded from the "notices" key of stubs/oa-data.json; attachment files are
 * under stubs/files/.
 */
class NoticeStub {
    /** One notice: item = the id of its item; format 0 text, 1 HTML, 2 a file (content = its path). */
    static class Notice {
        int item, format;
        String time, author, content, type = "通知";
        List<String> attachments = new ArrayList<>();
    }

    private final OaServer server;

    NoticeStub(OaServer server) {
        this.server = server;
        server.register(1100, true, this::list);
        server.register(1101, true, this::get);
    }

    /** 1100: int pageSize, int pageNum -> int recordCount, int n, n x {long id, s title, s time, bool isRead},
     *  the user's notices, newest first. */
    private int list(OaServer.Req r, OaServer.Out o) {
        int size = r.in.i(), num = r.in.i();
        int uid = r.session.user.id;
        List<Notice> hits = new ArrayList<>();
        for (Notice n : server.data.notices) {
            OaServer.Item it = item(n);
            if (it != null && it.receivers.contains(uid)) hits.add(n);
        }
        hits.sort((a, b) -> b.time.compareTo(a.time));
        List<Notice> page = OaServer.page(hits, size, num);
        o.i(hits.size()).i(page.size());
        for (Notice n : page) {
            OaServer.Item it = item(n);
            o.l(n.item).s(it.title).s(n.time).b(it.readBy.contains(uid));
        }
        return OaServer.OK;
    }

    /** 1101: long id -> s title, s time, s author, s attachPaths (':'-joined), s content, int format,
     *  s type, s priority; the notice is read by the user from now on. 501 if it is not theirs. */
    private int get(OaServer.Req r, OaServer.Out o) {
        long id = r.in.l();
        int uid = r.session.user.id;
        for (Notice n : server.data.notices) {
            OaServer.Item it = item(n);
            if (n.item != id || it == null || !it.receivers.contains(uid)) continue;
            it.readBy.add(uid);
            o.s(it.title).s(n.time).s(n.author).s(String.join(":", n.attachments)).s(n.content).i(n.format)
                    .s(n.type).s(it.priority);
            return OaServer.OK;
        }
        return OaServer.DATA_EMPTY;
    }

    private OaServer.Item item(Notice n) {
        for (OaServer.Item it : server.data.items) if (it.id == n.item && "notice".equals(it.type)) return it;
        return null;
    }
}
