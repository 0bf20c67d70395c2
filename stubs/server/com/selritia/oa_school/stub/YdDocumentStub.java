/* Stand-in for the OA server's 阳东公文 commands (22751-22754), on OaServer's data. */
package com.selritia.oa_school.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Documents from the "yangdong" key of oa-data.json. Each document flows through its steps
 * (nodes); "current" is the index of the step being handled, nodes.size() when the flow is over.
 * The principal of the current step passes it on (22754 pass: to the next step) or returns it
 * (22754 return: back to the first step), leaving the opinion as the step's note. Readers get the
 * document to read (待阅); opening its detail (22752) signs it as read.
 */
class YdDocumentStub {
    static final int PENDING = 0, DEALT = 1, TO_READ = 2; // 22751 listType

    static class Seed { List<Doc> docs = new ArrayList<>(); }
    static class Att { String name, path; }
    static class Node { long id; String name; int principalId; String note = ""; }
    static class Doc {
        long id;
        boolean shouWen;
        int senderId, current;
        String title, docType, sendTime, flowNum, sendDocDep, docNum = "", docCode = "", shouWenTime = "",
                emergencyLevel, secretLevel, securityLimit, scope = "", department = "", fawenDanwei = "",
                readRight = "", opinion = "", laiwenDanwei = "", contentPath = "";
        List<Att> attachments = new ArrayList<>();
        List<Node> nodes = new ArrayList<>();
        List<Integer> readers = new ArrayList<>();
        Map<Integer, String> readTimes = new HashMap<>(); // reader -> time signed
        List<Integer> smsTo = new ArrayList<>(); // principals told of their step by SMS
    }

    private final OaServer s;
    private final Seed d;

    YdDocumentStub(OaServer s) {
        this.s = s;
        if (s.data.yangdong == null) s.data.yangdong = new Seed();
        d = s.data.yangdong;
        s.register(22751, true, this::list);
        s.register(22752, true, this::detail);
        s.register(22753, true, this::nodes);
        s.register(22754, true, this::passReturn);
    }

    private Doc find(long id) { for (Doc x : d.docs) if (x.id == id) return x; return null; }

    /** Files go out as full addresses under the file root (an empty path stays empty). */
    private String url(String path) { return path == null || path.isEmpty() ? "" : s.fileRoot() + path; }

    private static boolean finished(Doc x) { return x.current >= x.nodes.size(); }

    private static String state(Doc x) { return finished(x) ? "流转结束" : x.nodes.get(x.current).name; }

    private String user(int id) {
        OaServer.User u = id <= 0 ? null : s.userArg(null, id);
        return u == null ? "" : u.name;
    }

    /** The user handled a step before the current one. */
    private static boolean dealt(Doc x, int user) {
        for (int i = 0; i < Math.min(x.current, x.nodes.size()); i++)
            if (x.nodes.get(i).principalId == user) return true;
        return false;
    }

    /** 22751: int pageSize, int pageNum, s title, int listType (0 to handle, 1 handled, 2 to read),
     *  int docState (0 all, 1 flowing, 2 finished), int docType (0 all, 1 收文, 2 发文), int readState
     *  (0 all, 1 unsigned, 2 signed, 3 急件), int flag -> int recordCount, int n, n x fields by flag bit:
     *  1 long id, 2 bool shouWen, 4 s title, 8 s docType, 0x10 s state, 0x20 s sender, 0x40 s sendTime,
     *  0x80 s flowNum, 0x100 s readTime, 0x200 s sendDocDep. */
    private int list(OaServer.Req r, OaServer.Out o) {
        int size = r.in.i(), num = r.in.i();
        String title = r.in.s();
        int listType = r.in.i(), docState = r.in.i(), docType = r.in.i(), readState = r.in.i(), f = r.in.i();
        int me = r.session.user.id;
        List<Doc> hits = new ArrayList<>();
        for (Doc x : d.docs) {
            boolean ok;
            if (listType == PENDING) ok = !finished(x) && x.nodes.get(x.current).principalId == me;
            else if (listType == DEALT) ok = dealt(x, me) && (docState == 0 || finished(x) == (docState == 2));
            else ok = x.readers.contains(me) && (readState == 0 || (readState == 1 && !x.readTimes.containsKey(me))
                    || (readState == 2 && x.readTimes.containsKey(me)) || (readState == 3 && "急件".equals(x.emergencyLevel)));
            if (ok && (docType == 0 || x.shouWen == (docType == 1)) && x.title.contains(title)) hits.add(x);
        }
        List<Doc> p = OaServer.page(hits, size, num);
        o.i(hits.size()).i(p.size());
        for (Doc x : p) {
            if ((f & 1) != 0) o.l(x.id);
            if ((f & 2) != 0) o.b(x.shouWen);
            if ((f & 4) != 0) o.s(x.title);
            if ((f & 8) != 0) o.s(x.docType);
            if ((f & 0x10) != 0) o.s(state(x));
            if ((f & 0x20) != 0) o.s(user(x.senderId));
            if ((f & 0x40) != 0) o.s(x.sendTime);
            if ((f & 0x80) != 0) o.s(x.flowNum);
            if ((f & 0x100) != 0) o.s(x.readTimes.containsKey(me) ? x.readTimes.get(me) : "");
            if ((f & 0x200) != 0) o.s(x.sendDocDep);
        }
        return OaServer.OK;
    }

    /** 22752: long docId, int flag -> fields by flag bit: 1 s title, 2 bool shouWen, 4 s docNum, 8 s docCode,
     *  0x10 s shouWenTime, 0x20 s docType, 0x40 s flowNum, 0x80 s emergencyLevel, 0x100 s secretLevel,
     *  0x200 s securityLimit, 0x400 s scope, 0x800 s department, 0x1000 s fawenDanwei, 0x2000 s readRight,
     *  0x4000 s opinion, 0x8000 s laiwenDanwei, 0x10000 s content URL, 0x20000 int n, n x {s name, s URL}.
     *  A reader who opens it has signed it. */
    private int detail(OaServer.Req r, OaServer.Out o) {
        Doc x = find(r.in.l());
        int f = r.in.i();
        if (x == null) return OaServer.DATA_EMPTY;
        int me = r.session.user.id;
        if (x.readers.contains(me) && !x.readTimes.containsKey(me))
            x.readTimes.put(me, new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        if ((f & 1) != 0) o.s(x.title);
        if ((f & 2) != 0) o.b(x.shouWen);
        if ((f & 4) != 0) o.s(x.docNum);
        if ((f & 8) != 0) o.s(x.docCode);
        if ((f & 0x10) != 0) o.s(x.shouWenTime);
        if ((f & 0x20) != 0) o.s(x.docType);
        if ((f & 0x40) != 0) o.s(x.flowNum);
        if ((f & 0x80) != 0) o.s(x.emergencyLevel);
        if ((f & 0x100) != 0) o.s(x.secretLevel);
        if ((f & 0x200) != 0) o.s(x.securityLimit);
        if ((f & 0x400) != 0) o.s(x.scope);
        if ((f & 0x800) != 0) o.s(x.department);
        if ((f & 0x1000) != 0) o.s(x.fawenDanwei);
        if ((f & 0x2000) != 0) o.s(x.readRight);
        if ((f & 0x4000) != 0) o.s(x.opinion);
        if ((f & 0x8000) != 0) o.s(x.laiwenDanwei);
        if ((f & 0x10000) != 0) o.s(url(x.contentPath));
        if ((f & 0x20000) != 0) {
            o.i(x.attachments.size());
            for (Att a : x.attachments) o.s(a.name).s(url(a.path));
        }
        return OaServer.OK;
    }

    /** 22753: long docId -> long currentNodeId (-1 when the flow is over), int n, n x {long nodeId,
     *  s name, int step (1-based), s note, s principal}. */
    private int nodes(OaServer.Req r, OaServer.Out o) {
        Doc x = find(r.in.l());
        if (x == null) return OaServer.DATA_EMPTY;
        o.l(finished(x) ? -1 : x.nodes.get(x.current).id).i(x.nodes.size());
        for (int i = 0; i < x.nodes.size(); i++) {
            Node n = x.nodes.get(i);
            o.l(n.id).s(n.name).i(i + 1).s(n.note).s(user(n.principalId));
        }
        return OaServer.OK;
    }

    /** 22754: long currentNodeId, bool pass (false: return to the first step), bool sendMsg, s opinion.
     *  Only the principal of a document's current step may move it; the reply is the result code alone. */
    private int passReturn(OaServer.Req r, OaServer.Out o) {
        long nodeId = r.in.l();
        boolean pass = r.in.bool(), sms = r.in.bool();
        String opinion = r.in.s();
        for (Doc x : d.docs) {
            if (finished(x) || x.nodes.get(x.current).id != nodeId) continue;
            Node n = x.nodes.get(x.current);
            if (n.principalId != r.session.user.id) return OaServer.LOAD_ERROR;
            n.note = opinion;
            x.current = pass ? x.current + 1 : 0;
            if (sms && !finished(x)) x.smsTo.add(x.nodes.get(x.current).principalId);
            return OaServer.OK;
        }
        return OaServer.DATA_EMPTY;
    }
}
