/* Stand-in for the OA server's 我的公文 commands (22701-22702), on OaServer's data. */
package com.selritia.oa_school.stub;

import java.util.ArrayList;
import java.util.List;

/**
 * Documents from the "mydocument" key of oa-data.json: received (收文) and sent (发文) documents,
 * each seen by the users listed in it.
 */
class MyDocumentStub {
    static final int RECEIVED = 1, SENT = 2; // 22701 document kind

    static class Seed { List<Doc> docs = new ArrayList<>(); }
    static class Doc {
        long id;
        boolean shouWen;
        String title, createTime, docDepartment, level, step = "", docNum = "", shouWenNum = "", shouWenTime = "",
                docType = "", flowNum = "", secretLevel = "", secretDeadLine = "", theme = "", fawenDepartment = "",
                mainSend = "", copySend = "", readRound = "", opinion = "", contentPath = "";
        List<YdDocumentStub.Att> attachments = new ArrayList<>();
        List<Integer> users = new ArrayList<>();
    }

    private final OaServer s;
    private final Seed d;

    MyDocumentStub(OaServer s) {
        this.s = s;
        if (s.data.mydocument == null) s.data.mydocument = new Seed();
        d = s.data.mydocument;
        s.register(22701, true, this::list);
        s.register(22702, true, this::detail);
    }

    /** Files go out as full addresses under the file root (an empty path stays empty). */
    private String url(String path) { return path == null || path.isEmpty() ? "" : s.fileRoot() + path; }

    /** 22701: int pageSize, int pageNum, int 1 (my documents), s title keyword, int kind (1 收文, 2 发文),
     *  int flag -> int recordCount, int n, n x fields by flag bit: 1 long id, 2 bool shouWen, 4 s title,
     *  8 s createTime, 0x10 s docDepartment, 0x20 s level, 0x40 s current step. */
    private int list(OaServer.Req r, OaServer.Out o) {
        int size = r.in.i(), num = r.in.i();
        r.in.i();
        String keyword = r.in.s();
        int kind = r.in.i(), f = r.in.i();
        List<Doc> hits = new ArrayList<>();
        for (Doc x : d.docs)
            if (x.users.contains(r.session.user.id) && x.shouWen == (kind == RECEIVED) && x.title.contains(keyword))
                hits.add(x);
        List<Doc> p = OaServer.page(hits, size, num);
        o.i(hits.size()).i(p.size());
        for (Doc x : p) {
            if ((f & 1) != 0) o.l(x.id);
            if ((f & 2) != 0) o.b(x.shouWen);
            if ((f & 4) != 0) o.s(x.title);
            if ((f & 8) != 0) o.s(x.createTime);
            if ((f & 0x10) != 0) o.s(x.docDepartment);
            if ((f & 0x20) != 0) o.s(x.level);
            if ((f & 0x40) != 0) o.s(x.step);
        }
        return OaServer.OK;
    }

    /** 22702: long id, int flag -> fields by flag bit: 1 s title, 2 bool shouWen, 4 s docNum, 8 s shouWenNum,
     *  0x10 s shouWenTime, 0x20 s docType, 0x40 s flowNum, 0x80 s level, 0x100 s secretLevel,
     *  0x200 s secretDeadLine, 0x400 s theme, 0x800 s fawenDepartment, 0x1000 s docDepartment,
     *  0x2000 s mainSend, 0x4000 s copySend, 0x8000 s readRound, 0x10000 s opinion, 0x20000 s content URL,
     *  0x40000 int n, n x {s name, s URL}. Only its users may open it. */
    private int detail(OaServer.Req r, OaServer.Out o) {
        long id = r.in.l();
        int f = r.in.i();
        Doc x = null;
        for (Doc y : d.docs) if (y.id == id && y.users.contains(r.session.user.id)) x = y;
        if (x == null) return OaServer.DATA_EMPTY;
        String[] s = {x.title, null, x.docNum, x.shouWenNum, x.shouWenTime, x.docType, x.flowNum, x.level,
                x.secretLevel, x.secretDeadLine, x.theme, x.fawenDepartment, x.docDepartment, x.mainSend, x.copySend,
                x.readRound, x.opinion, url(x.contentPath)};
        for (int bit = 0; bit < s.length; bit++) {
            if ((f & (1 << bit)) == 0) continue;
            if (bit == 1) o.b(x.shouWen);
            else o.s(s[bit]);
        }
        if ((f & 0x40000) != 0) {
            o.i(x.attachments.size());
            for (YdDocumentStub.Att a : x.attachments) o.s(a.name).s(url(a.path));
        }
        return OaServer.OK;
    }
}
