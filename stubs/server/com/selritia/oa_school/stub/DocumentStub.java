/* Stand-in for the OA server's outgoing-document (发文) commands (2191-2199, 21910-21925); see OaServer. */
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
 * Outgoing documents. A document type is either bound to a process (its nodes, each with default
 * handlers and rules) or free (the handler picks an action). A drafted document (2193) is stored
 * with its body file and attachments and is pending for the next node's handlers as an open task.
 * Handling a task closes it: a bound process moves to the chosen next node (2196); a free one is
 * approved on, sent for countersign or circulation, archived or voided (21911); a countersign
 * (21913) goes back to whoever asked for it once every countersigner has signed; a sign-for (21914)
 * closes the reader's part. A task can be returned to an earlier step (21915), the document
 * forwarded for reading (21918), urged or finished by its applicant (21921, 21922), recalled
 * (2199). Every closed step is kept for the step list (2197). Seeded from the "documents" key of
 * stubs/oa-data.json; uploads are stored under filesDir/upload/document/&lt;id&gt;/.
 */
class DocumentStub {
    static class Seed {
        List<Type> types = new ArrayList<>();
        Settings settings = new Settings();
        List<Module> modules = new ArrayList<>();
        List<Doc> docs = new ArrayList<>();
    }
    static class Type {
        long id;
        String name;
        boolean bound, transpond = true;
        List<Node> nodes = new ArrayList<>();
    }
    /** A process node: its default handlers and whether several / others may handle it, return allowed, automatic file number. */
    static class Node {
        long id;
        String name;
        List<Integer> handlers = new ArrayList<>();
        boolean multi, other = true, back, autoNum;
    }
    static class Settings {
        boolean allowRecall = true, smsDefault, hideFileNum;
        int fileNumState = 1;
        String transactOpinion = "同意,不同意", signInOpinion = "已阅";
    }
    static class Module { int id, currentNum; String name, style, fileName = "", filePath = ""; }
    static class Doc {
        long id, typeId;
        int priority, applicantId, departmentId, jobId;
        String title, sendDep = "", copyDep = "", mainTopic = "", docNum = "", checkPeople = "", applyTime,
                contentPath = "", state = "";
        boolean urged;
        List<Att> attachments = new ArrayList<>();
        List<Step> steps = new ArrayList<>();
        List<Task> tasks = new ArrayList<>();
    }
    static class Att { String name, path; }
    /** A closed step: who did what, when, with which opinion. */
    static class Step { long id, nodeId; int userId; String name, time, opinion = ""; }
    /** An open task: its handlers (who has not yet done it); type 1 handle, 2 countersign, 3 sign-for. */
    static class Task { long id, nodeId; int type = 1, fromUserId; String name; Set<Integer> handlers = new LinkedHashSet<>(); }

    static final String SENT = "已发文", ARCHIVED = "已归档", VOIDED = "已作废", FINISHED = "已办结", RECALLED = "已撤回";
    private static final String[] PRIORITY = {"一般", "紧急", "特急"};
    private static final String[] TASK_STATE = {"", "待办理", "待会签", "待签收"};
    private static final int INVALID = 11; // "无效的操作"

    private final OaServer s;
    private final Seed d;
    private long nextId = 1000;

    DocumentStub(OaServer s) {
        this.s = s;
        if (s.data.documents == null) s.data.documents = new Seed();
        d = s.data.documents;
        s.register(2191, true, this::types);
        s.register(2192, true, this::process);
        s.register(2193, true, this::draft);
        s.register(2194, true, this::pending);
        s.register(2195, true, this::content);
        s.register(2196, true, this::handleBound);
        s.register(2197, true, this::steps);
        s.register(2198, true, this::search);
        s.register(2199, true, this::recall);
        s.register(21910, true, this::modulesOld);
        s.register(21911, true, this::handleFree);
        s.register(21912, true, this::settings);
        s.register(21913, true, this::countersign);
        s.register(21914, true, this::signFor);
        s.register(21915, true, this::giveBack);
        s.register(21916, true, this::nodeDetail);
        s.register(21918, true, this::forward);
        s.register(21919, true, this::allowForward);
        s.register(21920, true, this::supervised);
        s.register(21921, true, this::urge);
        s.register(21922, true, this::finish);
        s.register(21923, true, this::settingsNew);
        s.register(21924, true, this::nodeDetailNew);
        s.register(21925, true, this::modules);
    }

    // ---------------------------------------------------------------- lookups
    private long id() {
        for (Doc x : d.docs) {
            nextId = Math.max(nextId, x.id + 1);
            for (Step st : x.steps) nextId = Math.max(nextId, st.id + 1);
            for (Task t : x.tasks) nextId = Math.max(nextId, t.id + 1);
        }
        return nextId++;
    }
    private Type type(long id) { for (Type t : d.types) if (t.id == id) return t; return null; }
    private Doc doc(long id) { for (Doc x : d.docs) if (x.id == id) return x; return null; }
    private Node node(long id) {
        for (Type t : d.types) for (Node n : t.nodes) if (n.id == id) return n;
        return null;
    }
    /** The document holding the open task. */
    private Doc docOfTask(long taskId) {
        for (Doc x : d.docs) for (Task t : x.tasks) if (t.id == taskId) return x;
        return null;
    }
    private static Task task(Doc x, long taskId) { for (Task t : x.tasks) if (t.id == taskId) return t; return null; }
    private String name(int userId) { OaServer.User u = s.userArg(null, userId); return u == null ? "" : u.name; }
    private String names(Set<Integer> ids) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) sb.append(sb.length() == 0 ? "" : ",").append(name(id));
        return sb.toString();
    }
    private static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()); }
    private static Set<Integer> ids(String csv) {
        Set<Integer> out = new LinkedHashSet<>();
        for (String x : csv.split(",")) if (!x.trim().isEmpty()) out.add(Integer.parseInt(x.trim()));
        return out;
    }
    private static String priority(int p) { return p >= 0 && p < PRIORITY.length ? PRIORITY[p] : ""; }
    /** The state a list shows: the end state, else the open tasks' names. */
    private static String state(Doc x) {
        if (!x.state.isEmpty()) return x.state;
        StringBuilder sb = new StringBuilder();
        for (Task t : x.tasks) sb.append(sb.length() == 0 ? "" : ",").append(t.name);
        return (x.urged ? "已催办 " : "") + sb;
    }

    // ---------------------------------------------------------------- changes
    private Step log(Doc x, long nodeId, int userId, String name, String opinion) {
        Step st = new Step();
        st.id = id();
        st.nodeId = nodeId;
        st.userId = userId;
        st.name = name;
        st.time = now();
        st.opinion = opinion;
        x.steps.add(st);
        return st;
    }
    private Task open(Doc x, long nodeId, String name, int type, int from, Set<Integer> handlers) {
        Task t = new Task();
        t.id = id();
        t.nodeId = nodeId;
        t.name = name;
        t.type = type;
        t.fromUserId = from;
        t.handlers.addAll(handlers);
        x.tasks.add(t);
        return t;
    }
    /** Ends the flow: no open task is left. */
    private static void end(Doc x, String state) {
        x.tasks.clear();
        x.state = state;
        x.urged = false;
    }
    /** The handler's open task of this document with this id, or null. */
    private static Task mine(Doc x, long taskId, int userId) {
        Task t = x == null ? null : task(x, taskId);
        return t != null && t.handlers.contains(userId) ? t : null;
    }
    private static String opinion(String auditing, String transact) {
        return (auditing + " " + transact).trim();
    }

    /** Reads int n, n x {s name, file} and stores them with the document; false for a name outside its folder. */
    private boolean attachments(OaServer.Req r, Doc x) throws Exception {
        for (int n = r.in.i(); n > 0; n--) {
            Att a = new Att();
            a.name = r.in.s();
            a.path = store(x, a.name, r.in.f());
            if (a.path == null) return false;
            x.attachments.add(a);
        }
        return true;
    }
    /** Reads bool reUpload [, s name, file] and makes the new file the document's body. */
    private boolean office(OaServer.Req r, Doc x) throws Exception {
        if (!r.in.bool()) return true;
        String name = r.in.s();
        String path = store(x, name, r.in.f());
        if (path == null) return false;
        x.contentPath = path;
        return true;
    }
    private String store(Doc x, String name, byte[] bytes) throws Exception {
        String path = "upload/document/" + x.id + "/" + name;
        Path f = s.filesDir.resolve(path).normalize();
        if (!f.startsWith(s.filesDir.resolve("upload/document/" + x.id).normalize()) || name.isEmpty()) return null;
        Files.createDirectories(f.getParent());
        Files.write(f, bytes);
        return path;
    }
    /** docNum, sendDep, copyDep, docName, mainTopic, checkPeople as a handler may have edited them. */
    private static void fields(OaServer.Req r, Doc x) {
        x.docNum = r.in.s();
        x.sendDep = r.in.s();
        x.copyDep = r.in.s();
        x.title = r.in.s();
        x.mainTopic = r.in.s();
        x.checkPeople = r.in.s();
    }
    private boolean numberTaken(String docNum, Doc self) {
        if (docNum.isEmpty()) return false;
        for (Doc x : d.docs) if (x != self && docNum.equals(x.docNum)) return true;
        return false;
    }

    // ---------------------------------------------------------------- lists and details
    /** 2191 -> count, {long typeId, s name}. */
    private int types(OaServer.Req r, OaServer.Out o) {
        o.i(d.types.size());
        for (Type t : d.types) o.l(t.id).s(t.name);
        return OaServer.OK;
    }

    /** 2192 long docId, long typeId-or-curNode -> bool bound, s detail, long currentNodeId, n, {long nodeId, s name} (the nodes after the current one). */
    private int process(OaServer.Req r, OaServer.Out o) {
        long docId = r.in.l(), second = r.in.l();
        Type type;
        long current;
        if (docId == 0) {
            type = type(second);
            current = type == null || type.nodes.isEmpty() ? 0 : type.nodes.get(0).id;
        } else {
            Doc x = doc(docId);
            Task t = x == null ? null : task(x, second);
            if (t == null) return OaServer.LOAD_ERROR;
            type = type(x.typeId);
            current = t.nodeId;
        }
        if (type == null) return OaServer.LOAD_ERROR;
        if (!type.bound) { o.b(false).s("").l(0).i(0); return OaServer.OK; }
        int at = 0;
        StringBuilder detail = new StringBuilder();
        for (int i = 0; i < type.nodes.size(); i++) {
            Node n = type.nodes.get(i);
            if (n.id == current) at = i;
            detail.append(i == 0 ? "" : " → ").append(n.id == current ? "<curNode>" + n.name + "<curNode>" : n.name);
        }
        List<Node> next = type.nodes.subList(at + 1, type.nodes.size());
        o.b(true).s(detail.toString()).l(current).i(next.size());
        for (Node n : next) o.l(n.id).s(n.name);
        return OaServer.OK;
    }

    /** 2194 pageSize, pageNum -> total, n, {long docId, long curNode, int transactType, s docNum, s priority, s state, s name, s applyTime}, one row per open task of the user. */
    private int pending(OaServer.Req r, OaServer.Out o) {
        int size = r.in.i(), num = r.in.i(), uid = r.session.user.id;
        List<Object[]> rows = new ArrayList<>();
        for (Doc x : d.docs)
            for (Task t : x.tasks)
                if (t.handlers.contains(uid)) rows.add(new Object[] {x, t});
        List<Object[]> page = OaServer.page(rows, size, num);
        o.i(rows.size()).i(page.size());
        for (Object[] row : page) {
            Doc x = (Doc) row[0];
            Task t = (Task) row[1];
            o.l(x.id).l(t.id).i(t.type).s(x.docNum).s(priority(x.priority))
                    .s((x.urged ? "已催办 " : "") + TASK_STATE[t.type]).s(x.title).s(x.applyTime);
        }
        return OaServer.OK;
    }

    /** 2195 long docId -> s sendDep, copyDep, docNum, docName, mainTopic, checkPeople, opinions, contentPath, n, {s name, s path}. */
    private int content(OaServer.Req r, OaServer.Out o) {
        Doc x = doc(r.in.l());
        if (x == null) return OaServer.LOAD_ERROR;
        StringBuilder opinions = new StringBuilder();
        for (Step st : x.steps)
            if (!st.opinion.isEmpty()) opinions.append(opinions.length() == 0 ? "" : "；").append(name(st.userId)).append("：").append(st.opinion);
        o.s(x.sendDep).s(x.copyDep).s(x.docNum).s(x.title).s(x.mainTopic).s(x.checkPeople).s(opinions.toString())
                .s(x.contentPath).i(x.attachments.size());
        for (Att a : x.attachments) o.s(a.name).s(a.path);
        return OaServer.OK;
    }

    /** 2197 long docId -> n, {long id, s name, s time, s transactor}: the closed steps, then the open tasks. */
    private int steps(OaServer.Req r, OaServer.Out o) {
        Doc x = doc(r.in.l());
        if (x == null) return OaServer.LOAD_ERROR;
        o.i(x.steps.size() + x.tasks.size());
        for (Step st : x.steps) o.l(st.id).s(st.name).s(st.time).s(name(st.userId));
        for (Task t : x.tasks) o.l(t.id).s(t.name).s("").s(names(t.handlers));
        return OaServer.OK;
    }

    /** 2198 pageSize, pageNum -> total, n, {long docId, long curNode, s name, s priority, s applyTime, s transactors, s state, bool recall}: the documents the user drafted, handled or has open. */
    private int search(OaServer.Req r, OaServer.Out o) {
        int size = r.in.i(), num = r.in.i(), uid = r.session.user.id;
        List<Doc> hits = new ArrayList<>();
        for (Doc x : d.docs) {
            boolean mine = x.applicantId == uid;
            for (Step st : x.steps) mine |= st.userId == uid;
            for (Task t : x.tasks) mine |= t.handlers.contains(uid);
            if (mine) hits.add(x);
        }
        List<Doc> page = OaServer.page(hits, size, num);
        o.i(hits.size()).i(page.size());
        for (Doc x : page) {
            Set<Integer> handlers = new LinkedHashSet<>();
            for (Task t : x.tasks) handlers.addAll(t.handlers);
            String who = !handlers.isEmpty() ? names(handlers) : x.steps.isEmpty() ? "" : name(x.steps.get(x.steps.size() - 1).userId);
            o.l(x.id).l(x.tasks.isEmpty() ? 0 : x.tasks.get(0).id).s(x.title).s(priority(x.priority)).s(x.applyTime)
                    .s(who).s(state(x)).b(d.settings.allowRecall && x.applicantId == uid && x.state.isEmpty());
        }
        return OaServer.OK;
    }

    /** 21912 -> bool allowRecall, bool smsDefault, s transactOpinions, s signInOpinions. */
    private int settings(OaServer.Req r, OaServer.Out o) {
        o.b(d.settings.allowRecall).b(d.settings.smsDefault).s(d.settings.transactOpinion).s(d.settings.signInOpinion);
        return OaServer.OK;
    }

    /** 21923 int flag(3) -> bool hideFileNum, int fileNumState. */
    private int settingsNew(OaServer.Req r, OaServer.Out o) {
        int flag = r.in.i();
        if ((flag & 1) != 0) o.b(d.settings.hideFileNum);
        if ((flag & 2) != 0) o.i(d.settings.fileNumState);
        return OaServer.OK;
    }

    /** 21916 long docId, long nodeId -> bool multi, bool other, bool back, n, {int userId, s name}. */
    private int nodeDetail(OaServer.Req r, OaServer.Out o) {
        r.in.l();
        Node n = node(r.in.l());
        if (n == null) return OaServer.LOAD_ERROR;
        o.b(n.multi).b(n.other).b(n.back).i(n.handlers.size());
        for (int id : n.handlers) o.i(id).s(name(id));
        return OaServer.OK;
    }

    /** 21924 long 0, long nodeId, int flag(1) -> bool autoFileNum. */
    private int nodeDetailNew(OaServer.Req r, OaServer.Out o) {
        r.in.l();
        Node n = node(r.in.l());
        if ((r.in.i() & 1) != 0) o.b(n != null && n.autoNum);
        return OaServer.OK;
    }

    /** 21925 int flag(63) -> n, {int id, s name, s style, int currentNum, s fileName, s filePath} (the fields whose bits are set). */
    private int modules(OaServer.Req r, OaServer.Out o) {
        int flag = r.in.i();
        o.i(d.modules.size());
        for (Module m : d.modules) {
            if ((flag & 1) != 0) o.i(m.id);
            if ((flag & 2) != 0) o.s(m.name);
            if ((flag & 4) != 0) o.s(m.style);
            if ((flag & 8) != 0) o.i(m.currentNum);
            if ((flag & 16) != 0) o.s(m.fileName);
            if ((flag & 32) != 0) o.s(m.filePath);
        }
        return OaServer.OK;
    }

    /** 21910 -> total, n, {s name, s fileName, s path}. */
    private int modulesOld(OaServer.Req r, OaServer.Out o) {
        o.i(d.modules.size()).i(d.modules.size());
        for (Module m : d.modules) o.s(m.name).s(m.fileName).s(m.filePath);
        return OaServer.OK;
    }

    /** 21919 long docId -> bool: its type lets it be forwarded and it is not voided. */
    private int allowForward(OaServer.Req r, OaServer.Out o) {
        Doc x = doc(r.in.l());
        if (x == null) return OaServer.LOAD_ERROR;
        Type t = type(x.typeId);
        o.b(t != null && t.transpond && !VOIDED.equals(x.state));
        return OaServer.OK;
    }

    /** 21920 pageSize, pageNum, int flag(645) -> total, n, {long id, int state, s title, s transactors}: the user's documents still in flow. */
    private int supervised(OaServer.Req r, OaServer.Out o) {
        int size = r.in.i(), num = r.in.i(), flag = r.in.i(), uid = r.session.user.id;
        List<Doc> hits = new ArrayList<>();
        for (Doc x : d.docs) if (x.applicantId == uid && !x.tasks.isEmpty()) hits.add(x);
        List<Doc> page = OaServer.page(hits, size, num);
        o.i(hits.size()).i(page.size());
        for (Doc x : page) {
            Set<Integer> handlers = new LinkedHashSet<>();
            for (Task t : x.tasks) handlers.addAll(t.handlers);
            if ((flag & 1) != 0) o.l(x.id);
            if ((flag & 4) != 0) o.i(x.urged ? 1 : 0);
            if ((flag & 128) != 0) o.s(x.title);
            if ((flag & 512) != 0) o.s(names(handlers));
        }
        return OaServer.OK;
    }

    // ---------------------------------------------------------------- jobs
    /** 2193 draft (see DocumentCommand 2193) -> res: 1, or 11 for a taken file number / no handler. */
    private int draft(OaServer.Req r, OaServer.Out o) throws Exception {
        Doc x = new Doc();
        x.typeId = r.in.l();
        x.priority = r.in.i();
        x.departmentId = r.in.i();
        x.jobId = r.in.i();
        x.sendDep = r.in.s();
        x.copyDep = r.in.s();
        x.mainTopic = r.in.s();
        x.docNum = r.in.s();
        x.title = r.in.s();
        x.checkPeople = r.in.s();
        long next = r.in.l();
        Set<Integer> handlers = ids(r.in.s());
        r.in.bool(); // sms
        boolean straight = r.in.bool(), sameNum = r.in.bool();
        Type type = type(x.typeId);
        if (type == null || (!sameNum && numberTaken(x.docNum, null)) || (!straight && handlers.isEmpty())) return INVALID;
        x.id = id();
        x.applicantId = r.session.user.id;
        x.applyTime = now();
        String body = r.in.s();
        x.contentPath = store(x, body, r.in.f());
        if (x.contentPath == null || !attachments(r, x)) return INVALID;
        Node first = type.bound && !type.nodes.isEmpty() ? type.nodes.get(0) : null;
        log(x, first == null ? 0 : first.id, x.applicantId, first == null ? "拟稿" : first.name, "");
        if (straight) x.state = SENT;
        else {
            Node n = node(next);
            if (type.bound && n == null) return INVALID;
            open(x, next, n == null ? "审批" : n.name, 1, x.applicantId, handlers);
        }
        d.docs.add(0, x);
        return OaServer.OK;
    }

    /** 2196 handling at a bound node: closes the task, moves to the chosen next node's handlers (none: sent). */
    private int handleBound(OaServer.Req r, OaServer.Out o) throws Exception {
        long taskId = r.in.l(), docId = r.in.l();
        int uid = r.session.user.id;
        Doc x = doc(docId);
        Task t = mine(x, taskId, uid);
        if (t == null) return INVALID;
        String op = opinion(r.in.s(), r.in.s());
        long next = r.in.l();
        Set<Integer> handlers = ids(r.in.s());
        boolean sameNum = r.in.bool();
        fields(r, x);
        if (!sameNum && numberTaken(x.docNum, x)) return INVALID;
        if (!attachments(r, x) || !office(r, x)) return INVALID;
        Node n = node(next);
        if (n != null && handlers.isEmpty()) return INVALID;
        x.tasks.remove(t);
        x.urged = false;
        log(x, t.nodeId, uid, t.name, op);
        if (n == null) end(x, SENT);
        else open(x, n.id, n.name, 1, uid, handlers);
        return OaServer.OK;
    }

    /** 21911 free handling: action 0 approve on, 6 countersign, 5 circulate, 1 archive, 2 void. */
    private int handleFree(OaServer.Req r, OaServer.Out o) throws Exception {
        long taskId = r.in.l(), docId = r.in.l();
        int uid = r.session.user.id;
        Doc x = doc(docId);
        Task t = mine(x, taskId, uid);
        if (t == null) return INVALID;
        String op = opinion(r.in.s(), r.in.s());
        int action = r.in.i();
        Set<Integer> handlers = ids(r.in.s());
        r.in.bool(); // sms
        boolean sameNum = r.in.bool();
        fields(r, x);
        if (!sameNum && numberTaken(x.docNum, x)) return INVALID;
        if (!attachments(r, x) || !office(r, x)) return INVALID;
        if ((action == 0 || action == 5 || action == 6) && handlers.isEmpty()) return INVALID;
        x.tasks.remove(t);
        x.urged = false;
        switch (action) {
        case 0: log(x, 0, uid, "审批", op); open(x, 0, "审批", 1, uid, handlers); break;
        case 6: log(x, 0, uid, "发起会签", op); open(x, 0, "会签", 2, uid, handlers); break;
        case 5: log(x, 0, uid, "传阅", op); open(x, 0, "传阅", 3, uid, handlers); break;
        case 1: log(x, 0, uid, "归档", op); end(x, ARCHIVED); break;
        case 2: log(x, 0, uid, "作废", op); end(x, VOIDED); break;
        default: x.tasks.add(t); return INVALID;
        }
        return OaServer.OK;
    }

    /** 21913 countersign: the signer's part is done; once all have signed it goes back to who asked. */
    private int countersign(OaServer.Req r, OaServer.Out o) throws Exception {
        long taskId = r.in.l();
        int uid = r.session.user.id;
        Doc x = docOfTask(taskId);
        Task t = mine(x, taskId, uid);
        if (t == null || t.type != 2) return INVALID;
        String op = opinion(r.in.s(), r.in.s());
        boolean sameNum = r.in.bool();
        fields(r, x);
        if (!sameNum && numberTaken(x.docNum, x)) return INVALID;
        if (!attachments(r, x)) return INVALID;
        t.handlers.remove(uid);
        log(x, 0, uid, "会签", op);
        if (t.handlers.isEmpty()) {
            x.tasks.remove(t);
            open(x, 0, "审批", 1, uid, java.util.Collections.singleton(t.fromUserId));
        }
        return OaServer.OK;
    }

    /** 21914 sign-for: the reader's part of the document's circulation is done. */
    private int signFor(OaServer.Req r, OaServer.Out o) throws Exception {
        Doc x = doc(r.in.l());
        int uid = r.session.user.id;
        Task t = null;
        if (x != null) for (Task y : x.tasks) if (y.type == 3 && y.handlers.contains(uid)) t = y;
        if (t == null) return INVALID;
        String op = opinion(r.in.s(), r.in.s());
        if (!attachments(r, x)) return INVALID;
        t.handlers.remove(uid);
        if (t.handlers.isEmpty()) x.tasks.remove(t);
        log(x, 0, uid, "签收", op);
        return OaServer.OK;
    }

    /** 21915 long taskId, long stepId: returns the task to an earlier step's handler. */
    private int giveBack(OaServer.Req r, OaServer.Out o) {
        long taskId = r.in.l(), stepId = r.in.l();
        int uid = r.session.user.id;
        Doc x = docOfTask(taskId);
        Task t = mine(x, taskId, uid);
        Step to = null;
        if (x != null) for (Step st : x.steps) if (st.id == stepId) to = st;
        if (t == null || to == null) return INVALID;
        Node n = node(t.nodeId);
        if (n != null && !n.back) return INVALID;
        x.tasks.remove(t);
        log(x, t.nodeId, uid, "退回至" + to.name, "");
        open(x, to.nodeId, to.name, 1, uid, java.util.Collections.singleton(to.userId));
        return OaServer.OK;
    }

    /** 21918 long docId, s ids, s opinion, bool allowReturn: the receivers get it to sign for. */
    private int forward(OaServer.Req r, OaServer.Out o) {
        Doc x = doc(r.in.l());
        Set<Integer> handlers = ids(r.in.s());
        String op = r.in.s();
        r.in.bool();
        Type type = x == null ? null : type(x.typeId);
        if (type == null || !type.transpond || VOIDED.equals(x.state) || handlers.isEmpty()) return INVALID;
        log(x, 0, r.session.user.id, "转发", op);
        open(x, 0, "转发", 3, r.session.user.id, handlers);
        return OaServer.OK;
    }

    /** 21921 long docId, int state: the applicant urges the handlers of a document in flow. */
    private int urge(OaServer.Req r, OaServer.Out o) {
        Doc x = doc(r.in.l());
        r.in.i();
        if (x == null || x.applicantId != r.session.user.id || x.tasks.isEmpty()) return INVALID;
        x.urged = true;
        return OaServer.OK;
    }

    /** 21922 long docId, int state: the applicant ends a document in flow. */
    private int finish(OaServer.Req r, OaServer.Out o) {
        Doc x = doc(r.in.l());
        r.in.i();
        if (x == null || x.applicantId != r.session.user.id || x.tasks.isEmpty()) return INVALID;
        log(x, 0, x.applicantId, "办结", "");
        end(x, FINISHED);
        return OaServer.OK;
    }

    /** 2199 long docId: the applicant takes back a document in flow. */
    private int recall(OaServer.Req r, OaServer.Out o) {
        Doc x = doc(r.in.l());
        if (x == null || !d.settings.allowRecall || x.applicantId != r.session.user.id || x.tasks.isEmpty()) return INVALID;
        log(x, 0, x.applicantId, "撤回", "");
        end(x, RECALLED);
        return OaServer.OK;
    }
}
