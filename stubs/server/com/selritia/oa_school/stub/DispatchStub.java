/* Stand-in for the OA server's incoming-document (收文) commands; see OaServer. */
package com.selritia.oa_school.stub;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Incoming documents: a document registered by its applicant (1201) is pending for its handler
 * as a task; handling a task (1204 normal, 21312 countersign, 21311 sign-for) closes it and, by
 * the chosen action, opens tasks for the next handlers, returns it, or ends it; forwarding (21314)
 * opens sign-for tasks; the applicant urges (21318) or finishes (21319) it. Every step is logged
 * for the process list (1206). Each open task has an unread "dispatch" item in data.items for its
 * handler (the panel's count), read once the task is closed.
 * Seeded from the "receipts" key of stubs/oa-data.json. Uploaded attachments are stored under
 * filesDir/upload/dispatch/&lt;id&gt;/ and served over HTTP.
 */
class DispatchStub {
    /** Seeded data: receipt types, sending units, default handlers and the documents. */
    static class Receipts {
        List<Type> types = new ArrayList<>();
        List<Sender> senders = new ArrayList<>();
        List<Integer> defaultHandlers = new ArrayList<>();
        boolean defaultLastHandler;
        List<Doc> docs = new ArrayList<>();
    }
    static class Type { long id; int mode; String name; }
    static class Sender { long num; String name; }
    static class Doc {
        long id, typeId;
        int mode, priority, applicantId, departmentId, jobId, urged;
        String title, content, sendDep, fileNum, receiveDep /* department ids */, applyTime, endTime = "",
                state = IN_PROGRESS;
        List<Att> attachments = new ArrayList<>();
        List<Step> steps = new ArrayList<>();
        List<Task> tasks = new ArrayList<>();
    }
    static class Att { String name, path; }
    static class Step { int userId; String time, content; }
    /** A document pending for one user. type 1 normal, 2 countersign, 3 sign-for. */
    static class Task {
        long node;
        int userId, fromUserId, type = 1, item;
        String opinion = "";
        boolean done, sms;
    }

    static final String IN_PROGRESS = "办理中", FINISHED = "已办结", VOIDED = "已作废";
    private static final String[] PRIORITY = {"普通", "急件", "加急", "特急"};
    private static final String[] ACTIONS = {"审批", "会签", "传阅", "退回", "结束", "作废", "办理"};
    private static final String[] VIEWS = {"同意", "已阅", "请传阅", "拟同意"};

    private final OaServer s;
    private final Receipts d;

    DispatchStub(OaServer s) {
        this.s = s;
        if (s.data.receipts == null) s.data.receipts = new Receipts();
        d = s.data.receipts;
        s.register(1200, true, this::types);
        s.register(1201, true, this::register);
        s.register(1202, true, this::pending);
        s.register(1203, true, this::content);
        s.register(1204, true, this::handle);
        s.register(1205, true, this::attachments);
        s.register(1206, true, this::process);
        s.register(1207, true, this::search);
        s.register(1210, true, this::monitor);
        s.register(21311, true, this::signFor);
        s.register(21312, true, this::countersign);
        s.register(21313, true, this::allowTranspond);
        s.register(21314, true, this::transpond);
        s.register(21315, true, this::senders);
        s.register(21316, true, this::opinion);
        s.register(21317, true, this::supervise);
        s.register(21318, true, this::urge);
        s.register(21319, true, this::finish);
        s.register(21320, true, this::nodeInfo);
        s.register(21321, true, this::config);
        s.register(21322, true, this::accept);
    }

    /** 1200 types: int kind -> int total, int n, n x {long typeId, int mode, s name}. */
    private int types(OaServer.Req r, OaServer.Out o) {
        r.in.i();
        o.i(d.types.size()).i(d.types.size());
        for (Type t : d.types) o.l(t.id).i(t.mode).s(t.name);
        return OaServer.OK;
    }

    /** 1201 register: long typeId, int priority, int mode, int depId, int jobId, s sendDep,
     *  s fileNum, s title, s receiveDep (department ids), s content, int transactorId, bool sms,
     *  int n, n x {s name, file} -> bool ok. Needs a known type, a title and a handler of the
     *  applicant's system. */
    private int register(OaServer.Req r, OaServer.Out o) throws Exception {
        Doc doc = new Doc();
        doc.typeId = r.in.l();
        doc.priority = r.in.i();
        doc.mode = r.in.i();
        doc.departmentId = r.in.i();
        doc.jobId = r.in.i();
        doc.sendDep = r.in.s();
        doc.fileNum = r.in.s();
        doc.title = r.in.s();
        doc.receiveDep = r.in.s();
        doc.content = r.in.s();
        OaServer.User handler = user(r.in.i());
        boolean sms = r.in.bool();
        doc.id = 1;
        for (Doc x : d.docs) doc.id = Math.max(doc.id, x.id + 1);
        if (type(doc.typeId) == null || doc.title.trim().isEmpty() || handler == null
                || handler.sysId != r.session.user.sysId || !store(r, doc)) {
            o.b(false);
            return OaServer.OK;
        }
        doc.applicantId = r.session.user.id;
        doc.applyTime = now();
        d.docs.add(doc);
        step(doc, r, "收文登记" + (sms ? "（短信提醒）" : ""));
        task(doc, handler.id, doc.applicantId, 1, "", sms);
        o.b(true);
        return OaServer.OK;
    }

    /** 1202 pending: int pageSize, int pageNum -> int total, int n, n x {long dispatchId, long node,
     *  int mode, int transactType, int priority, s title, s applyTime}; newest first. */
    private int pending(OaServer.Req r, OaServer.Out o) {
        int size = r.in.i(), num = r.in.i();
        List<Task> hits = new ArrayList<>();
        for (Doc doc : d.docs)
            for (Task t : doc.tasks)
                if (!t.done && t.userId == r.session.user.id) hits.add(0, t);
        List<Task> page = OaServer.page(hits, size, num);
        o.i(hits.size()).i(page.size());
        for (Task t : page) {
            Doc doc = docOf(t);
            o.l(doc.id).l(t.node).i(doc.mode).i(t.type).i(doc.priority).s(doc.title).s(doc.applyTime);
        }
        return OaServer.OK;
    }

    /** 1203 content: long id -> s content, s sendDep, s fileNum, s receive department names. */
    private int content(OaServer.Req r, OaServer.Out o) {
        Doc doc = doc(r.in.l());
        if (doc == null) return OaServer.DATA_EMPTY;
        StringBuilder deps = new StringBuilder();
        for (String id : doc.receiveDep.split(",")) {
            OaServer.Dept dept = id.trim().isEmpty() ? null : s.findDept(Integer.parseInt(id.trim()));
            if (dept != null) deps.append(deps.length() == 0 ? "" : ",").append(dept.name);
        }
        o.s(doc.content).s(doc.sendDep).s(doc.fileNum).s(deps.toString());
        return OaServer.OK;
    }

    /** 1204 handle: long dispatchId, long node, int mode, int execAction, s opinion,
     *  int transactorView, s transactorIds, bool sms, int n, n x {s name, file} -> bool ok.
     *  Actions: 0 审批 / 6 办理 to the next handlers, 1 会签 (countersign tasks), 2 传阅 (sign-for
     *  tasks), 3 退回 (back to whoever sent it), 4 结束 (finished), 5 作废 (voided). */
    private int handle(OaServer.Req r, OaServer.Out o) throws Exception {
        Doc doc = doc(r.in.l());
        long node = r.in.l();
        Task t = doc == null ? null : open(doc, node, r.session.user.id);
        r.in.i();
        int action = r.in.i();
        String opinion = r.in.s();
        int view = r.in.i();
        Set<Integer> next = users(r, r.in.s());
        boolean sms = r.in.bool();
        boolean needsUsers = action == 0 || action == 1 || action == 2 || action == 6;
        if (t == null || t.type != 1 || action < 0 || action >= ACTIONS.length || (needsUsers && next.isEmpty())
                || !store(r, doc)) {
            o.b(false);
            return OaServer.OK;
        }
        close(t);
        String what = ACTIONS[action] + (view >= 0 && view < VIEWS.length ? "（" + VIEWS[view] + "）" : "");
        step(doc, r, what + "：" + opinion + (needsUsers ? " → " + names(next) : "") + (sms ? "（短信提醒）" : ""));
        if (needsUsers) {
            for (int u : next) task(doc, u, t.userId, action == 1 ? 2 : action == 2 ? 3 : 1, opinion, sms);
        } else if (action == 3) {
            task(doc, t.fromUserId, t.userId, 1, opinion, sms);
        } else {
            end(doc, action == 4 ? FINISHED : VOIDED);
        }
        o.b(true);
        return OaServer.OK;
    }

    /** 1205 attachments: long id -> int total, int n, n x {s name, s path, int serialNum}. */
    private int attachments(OaServer.Req r, OaServer.Out o) {
        Doc doc = doc(r.in.l());
        List<Att> atts = doc == null ? new ArrayList<>() : doc.attachments;
        o.i(atts.size()).i(atts.size());
        for (int i = 0; i < atts.size(); i++) o.s(atts.get(i).name).s(atts.get(i).path).i(i + 1);
        return OaServer.OK;
    }

    /** 1206 process: long id -> int total, int n, n x {long id, s transactor, s time, s content}. */
    private int process(OaServer.Req r, OaServer.Out o) {
        Doc doc = doc(r.in.l());
        List<Step> steps = doc == null ? new ArrayList<>() : doc.steps;
        o.i(steps.size()).i(steps.size());
        for (int i = 0; i < steps.size(); i++) {
            OaServer.User u = user(steps.get(i).userId);
            o.l(i + 1).s(u == null ? "" : u.name).s(steps.get(i).time).s(steps.get(i).content);
        }
        return OaServer.OK;
    }

    /** 1207 search: int pageSize, int pageNum -> int total, int n, n x {long id, int mode, s title,
     *  s applyTime, s transactors, s state, s priority, bool isRecall}: the documents the user
     *  registered or has handled, newest first. */
    private int search(OaServer.Req r, OaServer.Out o) {
        int size = r.in.i(), num = r.in.i();
        List<Doc> hits = new ArrayList<>();
        for (Doc doc : d.docs)
            if (involved(doc, r.session.user.id)) hits.add(0, doc);
        List<Doc> page = OaServer.page(hits, size, num);
        o.i(hits.size()).i(page.size());
        for (Doc doc : page)
            o.l(doc.id).i(doc.mode).s(doc.title).s(doc.applyTime).s(names(current(doc))).s(doc.state)
                    .s(PRIORITY[Math.max(0, Math.min(3, doc.priority))]).b(false);
        return OaServer.OK;
    }

    /** 1210 monitor: int pageSize, int pageNum -> int total, int n, n x {long id, s title,
     *  s applyTime, s endTime, s applicant, s sender (sending unit), s state}: all documents of the
     *  user's system, newest first. */
    private int monitor(OaServer.Req r, OaServer.Out o) {
        int size = r.in.i(), num = r.in.i();
        List<Doc> hits = new ArrayList<>();
        for (Doc doc : d.docs) {
            OaServer.User a = user(doc.applicantId);
            if (a != null && a.sysId == r.session.user.sysId) hits.add(0, doc);
        }
        List<Doc> page = OaServer.page(hits, size, num);
        o.i(hits.size()).i(page.size());
        for (Doc doc : page)
            o.l(doc.id).s(doc.title).s(doc.applyTime).s(doc.endTime).s(user(doc.applicantId).name).s(doc.sendDep)
                    .s(doc.state);
        return OaServer.OK;
    }

    /** 21311 sign-for: long dispatchId, s auditing, s opinion, int n, n x {s name, file} -> closes
     *  the user's open sign-for task on the document. */
    private int signFor(OaServer.Req r, OaServer.Out o) throws Exception {
        Doc doc = doc(r.in.l());
        String auditing = r.in.s(), opinion = r.in.s();
        Task t = null;
        if (doc != null)
            for (Task x : doc.tasks)
                if (!x.done && x.type == 3 && x.userId == r.session.user.id) t = x;
        if (t == null || !store(r, doc)) return OaServer.LOAD_ERROR;
        close(t);
        step(doc, r, "签收：" + auditing + (auditing.isEmpty() || opinion.isEmpty() ? "" : "，") + opinion);
        return OaServer.OK;
    }

    /** 21312 countersign: long node, s opinion, bool sms, int n, n x {s name, file}. */
    private int countersign(OaServer.Req r, OaServer.Out o) throws Exception {
        long node = r.in.l();
        String opinion = r.in.s();
        boolean sms = r.in.bool();
        for (Doc doc : d.docs) {
            Task t = open(doc, node, r.session.user.id);
            if (t != null && t.type == 2) {
                if (!store(r, doc)) return OaServer.LOAD_ERROR;
                close(t);
                step(doc, r, "会签：" + opinion + (sms ? "（短信提醒）" : ""));
                return OaServer.OK;
            }
        }
        return OaServer.LOAD_ERROR;
    }

    /** 21313: long id -> bool: a document in progress may be forwarded by whoever registered it or
     *  has a task on it. */
    private int allowTranspond(OaServer.Req r, OaServer.Out o) {
        Doc doc = doc(r.in.l());
        o.b(doc != null && IN_PROGRESS.equals(doc.state) && involved(doc, r.session.user.id));
        return OaServer.OK;
    }

    /** 21314 forward: long id, s userIds, s opinion, bool sms -> sign-for tasks for the users. */
    private int transpond(OaServer.Req r, OaServer.Out o) {
        Doc doc = doc(r.in.l());
        Set<Integer> to = users(r, r.in.s());
        String opinion = r.in.s();
        boolean sms = r.in.bool();
        if (doc == null || !IN_PROGRESS.equals(doc.state) || !involved(doc, r.session.user.id) || to.isEmpty())
            return OaServer.LOAD_ERROR;
        for (int u : to) task(doc, u, r.session.user.id, 3, opinion, sms);
        step(doc, r, "转发 → " + names(to) + "：" + opinion + (sms ? "（短信提醒）" : ""));
        return OaServer.OK;
    }

    /** 21315 sending units: int, int -> int n, n x {long num, s name}. */
    private int senders(OaServer.Req r, OaServer.Out o) {
        r.in.i();
        r.in.i();
        o.i(d.senders.size());
        for (Sender x : d.senders) o.l(x.num).s(x.name);
        return OaServer.OK;
    }

    /** 21316: long id, int userId -> s the opinion sent along with the user's open task. */
    private int opinion(OaServer.Req r, OaServer.Out o) {
        Doc doc = doc(r.in.l());
        OaServer.User u = s.userArg(r, r.in.i());
        String opinion = "";
        if (doc != null && u != null)
            for (Task t : doc.tasks)
                if (t.userId == u.id && !t.done) opinion = t.opinion;
        o.s(opinion);
        return OaServer.OK;
    }

    /** 21317 supervise: int pageSize, int pageNum, int mask -> int total, int n, n x the fields of
     *  the mask's bits (DispatchCommand.getSupersiveList): the user's registered documents still in
     *  progress, newest first. state is the number of urges so far. */
    private int supervise(OaServer.Req r, OaServer.Out o) {
        int size = r.in.i(), num = r.in.i(), mask = r.in.i();
        List<Doc> hits = new ArrayList<>();
        for (Doc doc : d.docs)
            if (doc.applicantId == r.session.user.id && IN_PROGRESS.equals(doc.state)) hits.add(0, doc);
        List<Doc> page = OaServer.page(hits, size, num);
        o.i(hits.size()).i(page.size());
        for (Doc doc : page) {
            OaServer.User a = user(doc.applicantId);
            OaServer.Dept dept = s.findDept(a.departmentId);
            Set<Integer> cur = current(doc);
            if ((mask & 0x01) != 0) o.l(doc.id);
            if ((mask & 0x02) != 0) o.s(type(doc.typeId) == null ? "" : type(doc.typeId).name);
            if ((mask & 0x04) != 0) o.s(doc.fileNum);
            if ((mask & 0x08) != 0) o.s(doc.sendDep);
            if ((mask & 0x10) != 0) o.s(doc.title);
            if ((mask & 0x20) != 0) o.s(dept == null ? "" : dept.name);
            if ((mask & 0x40) != 0) o.i(a.id);
            if ((mask & 0x80) != 0) o.s(a.name);
            if ((mask & 0x100) != 0) o.i(cur.isEmpty() ? 0 : cur.iterator().next());
            if ((mask & 0x200) != 0) o.s(names(cur));
            if ((mask & 0x400) != 0) o.i(doc.urged);
            if ((mask & 0x800) != 0) o.i(0);
            if ((mask & 0x1000) != 0) o.s(doc.applyTime);
            if ((mask & 0x2000) != 0) o.s("");
            if ((mask & 0x4000) != 0) o.i(doc.priority);
        }
        return OaServer.OK;
    }

    /** 21318 urge: long id, int -> the urge is counted and logged with the handlers urged. */
    private int urge(OaServer.Req r, OaServer.Out o) {
        Doc doc = supervised(r);
        if (doc == null) return OaServer.LOAD_ERROR;
        doc.urged++;
        step(doc, r, "催办 → " + names(current(doc)));
        return OaServer.OK;
    }

    /** 21319 finish: long id, int -> the document is finished and its open tasks closed. */
    private int finish(OaServer.Req r, OaServer.Out o) {
        Doc doc = supervised(r);
        if (doc == null) return OaServer.LOAD_ERROR;
        step(doc, r, "办结");
        end(doc, FINISHED);
        return OaServer.OK;
    }

    /** 21320 next handlers: long node, int flag -> int n, [flag 1: n x {int id, s name} (whoever
     *  sent the task)], [flag 2: int applicantId, s applicantName]. */
    private int nodeInfo(OaServer.Req r, OaServer.Out o) {
        long node = r.in.l();
        int flag = r.in.i();
        Task t = null;
        Doc doc = null;
        for (Doc x : d.docs)
            for (Task y : x.tasks)
                if (y.node == node) {
                    t = y;
                    doc = x;
                }
        OaServer.User from = t == null ? null : user(t.fromUserId);
        o.i(from == null ? 0 : 1);
        if ((flag & 1) != 0 && from != null) o.i(from.id).s(from.name);
        if ((flag & 2) != 0) {
            OaServer.User a = doc == null ? null : user(doc.applicantId);
            o.i(a == null ? 0 : a.id).s(a == null ? "" : a.name);
        }
        return OaServer.OK;
    }

    /** 21321 config: int flag -> int n, n x {int userId, s name} (default handlers), bool
     *  (the last step's handler is chosen by default). */
    private int config(OaServer.Req r, OaServer.Out o) {
        r.in.i();
        List<OaServer.User> users = new ArrayList<>();
        for (int id : d.defaultHandlers)
            if (user(id) != null && id != r.session.user.id) users.add(user(id));
        o.i(users.size());
        for (OaServer.User u : users) o.i(u.id).s(u.name);
        o.b(d.defaultLastHandler);
        return OaServer.OK;
    }

    /** 21322 accept: int transactType, long id (node, or the document for sign-for). */
    private int accept(OaServer.Req r, OaServer.Out o) {
        int type = r.in.i();
        long id = r.in.l();
        for (Doc doc : d.docs)
            for (Task t : doc.tasks)
                if (!t.done && t.userId == r.session.user.id && t.type == type
                        && (type == 3 ? doc.id == id : t.node == id)) return OaServer.OK;
        return OaServer.LOAD_ERROR;
    }

    // ---------------------------------------------------------------- helpers
    /** Reads the attachments (int n, n x {s name, file}) and stores them with the document. */
    private boolean store(OaServer.Req r, Doc doc) throws Exception {
        int n = r.in.i();
        for (int i = 0; i < n; i++) {
            Att a = new Att();
            a.name = r.in.s();
            byte[] bytes = r.in.f();
            a.path = "upload/dispatch/" + doc.id + "/" + a.name;
            Path f = s.filesDir.resolve(a.path).normalize();
            if (!f.startsWith(s.filesDir.resolve("upload").normalize())) return false;
            Files.createDirectories(f.getParent());
            Files.write(f, bytes);
            doc.attachments.add(a);
        }
        return true;
    }

    private void task(Doc doc, int userId, int fromUserId, int type, String opinion, boolean sms) {
        Task t = new Task();
        t.node = 1;
        for (Doc x : d.docs)
            for (Task y : x.tasks) t.node = Math.max(t.node, y.node + 1);
        t.userId = userId;
        t.fromUserId = fromUserId;
        t.type = type;
        t.opinion = opinion;
        t.sms = sms;
        OaServer.Item it = new OaServer.Item();
        for (OaServer.Item x : s.data.items) it.id = Math.max(it.id, x.id + 1);
        it.type = "dispatch";
        it.title = doc.title;
        it.priority = PRIORITY[Math.max(0, Math.min(3, doc.priority))];
        it.receivers.add(userId);
        s.data.items.add(it);
        t.item = it.id;
        doc.tasks.add(t);
    }

    private void close(Task t) {
        t.done = true;
        item(t).readBy.add(t.userId);
    }

    private void end(Doc doc, String state) {
        doc.state = state;
        doc.endTime = now();
        for (Task t : doc.tasks)
            if (!t.done) close(t);
    }

    private void step(Doc doc, OaServer.Req r, String content) {
        Step st = new Step();
        st.userId = r.session.user.id;
        st.time = now();
        st.content = content;
        doc.steps.add(st);
    }

    /** The document named by the request (long id, int) if the user registered it and it is in progress. */
    private Doc supervised(OaServer.Req r) {
        Doc doc = doc(r.in.l());
        r.in.i();
        return doc != null && doc.applicantId == r.session.user.id && IN_PROGRESS.equals(doc.state) ? doc : null;
    }

    private OaServer.Item item(Task t) {
        for (OaServer.Item it : s.data.items)
            if (it.id == t.item) return it;
        OaServer.Item it = new OaServer.Item();
        it.type = "dispatch";
        return it;
    }

    private Task open(Doc doc, long node, int userId) {
        for (Task t : doc.tasks)
            if (t.node == node && t.userId == userId && !t.done) return t;
        return null;
    }

    private boolean involved(Doc doc, int userId) {
        if (doc.applicantId == userId) return true;
        for (Task t : doc.tasks)
            if (t.userId == userId) return true;
        return false;
    }

    /** The handlers of the document's open tasks. */
    private static Set<Integer> current(Doc doc) {
        Set<Integer> ids = new LinkedHashSet<>();
        for (Task t : doc.tasks)
            if (!t.done) ids.add(t.userId);
        return ids;
    }

    /** Known users of the session's system named in a comma-separated id list. */
    private Set<Integer> users(OaServer.Req r, String ids) {
        Set<Integer> set = new LinkedHashSet<>();
        for (String id : ids.split(",")) {
            OaServer.User u = id.trim().matches("\\d+") ? user(Integer.parseInt(id.trim())) : null;
            if (u != null && u.sysId == r.session.user.sysId) set.add(u.id);
        }
        return set;
    }

    private String names(Set<Integer> ids) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) sb.append(sb.length() == 0 ? "" : ",").append(user(id).name);
        return sb.toString();
    }

    private OaServer.User user(int id) {
        for (OaServer.User u : s.data.users)
            if (u.id == id) return u;
        return null;
    }

    private Doc doc(long id) {
        for (Doc doc : d.docs)
            if (doc.id == id) return doc;
        return null;
    }

    private Doc docOf(Task t) {
        for (Doc doc : d.docs)
            if (doc.tasks.contains(t)) return doc;
        return null;
    }

    private Type type(long id) {
        for (Type t : d.types)
            if (t.id == id) return t;
        return null;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
