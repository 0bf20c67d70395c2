/* Stand-in for the OA server's office workflow (办公流程) commands (22101-22163); see OaServer. */
package com.selritia.oa_school.stub;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Form types, forms (HTML template + fields), nodes (name, nature 4 = end node, next nodes,
 * handlers) and flows, from the "workflow" key of oa-data.json. Creating a flow (22151) opens its
 * applicant's step at the form's start node; the form values are saved (22153); handling a step
 * (22154) closes it and opens steps for the chosen handlers at the chosen next node, or ends the
 * flow at an end node. A step may be returned one level (22158) or to the applicant (22159); the
 * flow may be voided (22160) or deleted (22161); the applicant urges (22163) an open step or gives
 * it to another handler (22162). Ids: a flow has an id; each step has its own id, which the pending
 * list sends as "flowId" and the node-bound commands take; commands with a type take a flow id
 * (type 1) or a step id (type 2). Each open step has an unread "workFlow" item for its handler.
 * Attachments are stored under filesDir/upload/workflow/&lt;flow id&gt;/ and served over HTTP.
 */
class WorkflowStub {
    static class Seed {
        List<Type> types = new ArrayList<>();
        List<Form> forms = new ArrayList<>();
        List<Node> nodes = new ArrayList<>();
        List<Flow> flows = new ArrayList<>();
    }
    static class Type { long id; String name; }
    static class Form {
        long id, typeId, startNode;
        int formType = 2;
        String name, content;
        List<Field> fields = new ArrayList<>();
    }
    static class Field {
        int displayType, inputType, fieldLength, isRequired, maxLines, maxValue, minValue;
        String name, nameStr, defaultValue = "";
        List<KV> options = new ArrayList<>();
    }
    static class KV { String key, value; }
    static class Node {
        long id;
        int nature, sign, method = 10;
        String name;
        List<Long> next = new ArrayList<>();
        List<Integer> handlers = new ArrayList<>();
    }
    static class Flow {
        long id, formId;
        int applicantId, departmentId, jobId, priority, state = RUNNING;
        String title, applyTime;
        List<KV> values = new ArrayList<>();
        List<KV> attachments = new ArrayList<>(); // key = name, value = path under filesDir
        List<Step> steps = new ArrayList<>();
    }
    static class Step {
        long id, nodeId, fromStep;
        int userId, item;
        boolean done, urged;
        String receiveTime = "", transactTime = "", opinion = "", comment = "";
    }

    /** Search-list states (FlowUtil.bitComputing: 0 归档, 2 作废; a running flow has no status text). */
    static final int DONE = 0, RUNNING = 1, VOID = 2;
    private static final String[] PRIORITY = {"一般", "紧急", "特急"};
    private static final int FAIL = OaServer.LOAD_ERROR;

    private final OaServer s;
    private final Seed d;

    WorkflowStub(OaServer s) {
        this.s = s;
        if (s.data.workflow == null) s.data.workflow = new Seed();
        d = s.data.workflow;
        s.register(22101, true, this::types);
        s.register(22102, true, this::applyList);
        s.register(22103, true, this::nodeInfo);
        s.register(22111, true, this::search);
        s.register(22112, true, this::info);
        s.register(22113, true, this::pending);
        s.register(22114, true, this::receive);
        s.register(22121, true, this::formItems);
        s.register(22123, true, this::values);
        s.register(22151, true, this::create);
        s.register(22153, true, this::save);
        s.register(22154, true, this::summit);
        s.register(22155, true, this::nextNodes);
        s.register(22156, true, this::progress);
        s.register(22157, true, this::opinions);
        s.register(22158, true, (r, o) -> giveBack(r, false));
        s.register(22159, true, (r, o) -> giveBack(r, true));
        s.register(22160, true, this::cancel);
        s.register(22161, true, this::delete);
        s.register(22162, true, this::change);
        s.register(22163, true, this::urge);
    }

    // ---------------------------------------------------------------- lookups
    private Form form(long id) { for (Form f : d.forms) if (f.id == id) return f; return null; }
    private Node node(long id) { for (Node n : d.nodes) if (n.id == id) return n; return null; }
    private Flow flow(long id) { for (Flow f : d.flows) if (f.id == id) return f; return null; }

    private Flow flowOfStep(long stepId) {
        for (Flow f : d.flows) for (Step st : f.steps) if (st.id == stepId) return f;
        return null;
    }

    private Step step(Flow f, long stepId) {
        if (f != null) for (Step st : f.steps) if (st.id == stepId) return st;
        return null;
    }

    /** type 1: flow id; type 2: step id. */
    private Flow flowArg(int type, long id) { return type == 2 ? flowOfStep(id) : flow(id); }

    /** The session user's open step of a running flow, or null. */
    private Step ownOpen(OaServer.Req r, long stepId) {
        Flow f = flowOfStep(stepId);
        Step st = step(f, stepId);
        return st != null && !st.done && f.state == RUNNING && st.userId == r.session.user.id ? st : null;
    }

    private String userName(int id) {
        OaServer.User u = id <= 0 ? null : s.userArg(null, id);
        return u == null ? "" : u.name;
    }

    private String nodeName(long id) { Node n = node(id); return n == null ? "" : n.name; }

    private String flowName(Flow f) { Form fm = form(f.formId); return fm == null ? "" : fm.name; }

    private static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()); }

    private long nextStepId() {
        long id = 1;
        for (Flow f : d.flows) for (Step st : f.steps) id = Math.max(id, st.id + 1);
        return id;
    }

    /** Opens a step for a user, with its unread item. */
    private Step open(Flow f, long nodeId, int userId, long fromStep) {
        Step st = new Step();
        st.id = nextStepId();
        st.nodeId = nodeId;
        st.userId = userId;
        st.fromStep = fromStep;
        OaServer.Item it = new OaServer.Item();
        for (OaServer.Item x : s.data.items) it.id = Math.max(it.id, x.id + 1);
        it.type = "workFlow";
        it.title = f.title;
        it.priority = PRIORITY[Math.max(0, Math.min(2, f.priority))];
        it.receivers.add(userId);
        s.data.items.add(it);
        st.item = it.id;
        f.steps.add(st);
        return st;
    }

    private OaServer.Item item(Step st) {
        for (OaServer.Item it : s.data.items) if (it.id == st.item) return it;
        return new OaServer.Item();
    }

    private void close(Step st, String opinion, String comment) {
        st.done = true;
        st.transactTime = now();
        st.opinion = opinion;
        st.comment = comment;
        OaServer.Item it = item(st);
        it.readBy.addAll(it.receivers);
    }

    private void closeAll(Flow f, String comment) {
        for (Step st : f.steps) if (!st.done) close(st, "", comment);
    }

    // ---------------------------------------------------------------- commands
    /** 22101: -> int n, n x {long typeId, s typeName}. */
    private int types(OaServer.Req r, OaServer.Out o) {
        o.i(d.types.size());
        for (Type t : d.types) o.l(t.id).s(t.name);
        return OaServer.OK;
    }

    /** 22102: long type (-1 all), int pageSize, int pageNum -> int total, int n, n x {long formId, s name}. */
    private int applyList(OaServer.Req r, OaServer.Out o) {
        long type = r.in.l();
        int size = r.in.i(), num = r.in.i();
        List<Form> hits = new ArrayList<>();
        for (Form f : d.forms) if (type == -1 || f.typeId == type) hits.add(f);
        List<Form> p = OaServer.page(hits, size, num);
        o.i(hits.size()).i(p.size());
        for (Form f : p) o.l(f.id).s(f.name);
        return OaServer.OK;
    }

    /** 22103: long nodeId, int flag -> 4 int method; 8 int sign, int nature; 0x30 s default handler
     *  name, s its id; 0x80 int n, n x {s id, s name} (the node's handlers). */
    private int nodeInfo(OaServer.Req r, OaServer.Out o) {
        Node n = node(r.in.l());
        int f = r.in.i();
        if (n == null) return FAIL;
        if ((f & 4) != 0) o.i(n.method);
        if ((f & 8) != 0) o.i(n.sign).i(n.nature);
        if ((f & 0x30) != 0) {
            int first = n.handlers.isEmpty() ? 0 : n.handlers.get(0);
            o.s(userName(first)).s(first == 0 ? "" : String.valueOf(first));
        }
        if ((f & 0x80) != 0) {
            o.i(n.handlers.size());
            for (int u : n.handlers) o.s(String.valueOf(u)).s(userName(u));
        }
        return OaServer.OK;
    }

    /** 22111: int pageSize, int pageNum -> int total, int n, n x {long flowId, s flowNum, s form
     *  name, s title, s applicant, s applyTime, int state}: the flows the user applied for or handled. */
    private int search(OaServer.Req r, OaServer.Out o) {
        int size = r.in.i(), num = r.in.i(), uid = r.session.user.id;
        List<Flow> hits = new ArrayList<>();
        for (int i = d.flows.size() - 1; i >= 0; i--) {
            Flow f = d.flows.get(i);
            boolean mine = f.applicantId == uid;
            for (Step st : f.steps) mine |= st.userId == uid;
            if (mine) hits.add(f);
        }
        List<Flow> p = OaServer.page(hits, size, num);
        o.i(hits.size()).i(p.size());
        for (Flow f : p)
            o.l(f.id).s("BG" + f.id).s(flowName(f)).s(f.title).s(userName(f.applicantId)).s(f.applyTime).i(f.state);
        return OaServer.OK;
    }

    /** 22112: int type, long id, int flag -> 1 s template; 2 int n, n x {s name, s path}; 4 s title; 8 int formType. */
    private int info(OaServer.Req r, OaServer.Out o) {
        int type = r.in.i();
        Flow f = flowArg(type, r.in.l());
        int flag = r.in.i();
        Form fm = f == null ? null : form(f.formId);
        if (fm == null) return FAIL;
        if ((flag & 1) != 0) o.s(fm.content);
        if ((flag & 2) != 0) {
            o.i(f.attachments.size());
            for (KV a : f.attachments) o.s(a.key).s(a.value);
        }
        if ((flag & 4) != 0) o.s(f.title);
        if ((flag & 8) != 0) o.i(fm.formType);
        return OaServer.OK;
    }

    /** 22113: int pageSize, int pageNum, int flag -> int total, int n, n x {fields by flag bit: 1 long
     *  step id, 2 s flowNum, 4 s form name, 8 long node id, 0x10 s title, 0x20 s node name, 0x40 s
     *  applicant, 0x80 s handler, 0x100 s applyTime, 0x200 s receive time; then int state (1 urged)}. */
    private int pending(OaServer.Req r, OaServer.Out o) {
        int size = r.in.i(), num = r.in.i(), flag = r.in.i(), uid = r.session.user.id;
        List<Step> hits = new ArrayList<>();
        List<Flow> of = new ArrayList<>();
        for (int i = d.flows.size() - 1; i >= 0; i--) {
            Flow f = d.flows.get(i);
            if (f.state != RUNNING) continue;
            for (Step st : f.steps)
                if (!st.done && st.userId == uid) { hits.add(st); of.add(f); }
        }
        int from = Math.min(hits.size(), size <= 0 ? 0 : (Math.max(num, 1) - 1) * size);
        int to = size <= 0 ? hits.size() : Math.min(hits.size(), from + size);
        o.i(hits.size()).i(to - from);
        for (int i = from; i < to; i++) {
            Step st = hits.get(i);
            Flow f = of.get(i);
            if ((flag & 1) != 0) o.l(st.id);
            if ((flag & 2) != 0) o.s("BG" + f.id);
            if ((flag & 4) != 0) o.s(flowName(f));
            if ((flag & 8) != 0) o.l(st.nodeId);
            if ((flag & 0x10) != 0) o.s(f.title);
            if ((flag & 0x20) != 0) o.s(nodeName(st.nodeId));
            if ((flag & 0x40) != 0) o.s(userName(f.applicantId));
            if ((flag & 0x80) != 0) o.s(userName(st.userId));
            if ((flag & 0x100) != 0) o.s(f.applyTime);
            if ((flag & 0x200) != 0) o.s(st.receiveTime);
            o.i(st.urged ? 1 : 0);
        }
        return OaServer.OK;
    }

    /** 22114: long step id, s flags -> result only; sets the step's receive time once. */
    private int receive(OaServer.Req r, OaServer.Out o) {
        long id = r.in.l();
        r.in.s();
        Step st = step(flowOfStep(id), id);
        if (st == null) return FAIL;
        if (st.receiveTime.isEmpty()) st.receiveTime = now();
        return OaServer.OK;
    }

    /** 22121: int type, long flow id, int flag -> int n, n x {int displayType, s name, s nameStr,
     *  s default (the saved value if any), int m, m x {s key, s value}, int inputType, int fieldLength,
     *  int isRequired, int maxLines, int maxValue, int minValue}. */
    private int formItems(OaServer.Req r, OaServer.Out o) {
        r.in.i();
        Flow f = flow(r.in.l());
        r.in.i();
        Form fm = f == null ? null : form(f.formId);
        if (fm == null) return FAIL;
        o.i(fm.fields.size());
        for (Field x : fm.fields) {
            String v = x.defaultValue;
            for (KV kv : f.values) if (kv.key.equals(x.nameStr)) v = kv.value;
            o.i(x.displayType).s(x.name).s(x.nameStr).s(v).i(x.options.size());
            for (KV kv : x.options) o.s(kv.key).s(kv.value);
            o.i(x.inputType).i(x.fieldLength).i(x.isRequired).i(x.maxLines).i(x.maxValue).i(x.minValue);
        }
        return OaServer.OK;
    }

    /** 22123: int type, long id -> int n, n x {s key, s value}: the saved form values. */
    private int values(OaServer.Req r, OaServer.Out o) {
        int type = r.in.i();
        Flow f = flowArg(type, r.in.l());
        if (f == null) return FAIL;
        o.i(f.values.size());
        for (KV kv : f.values) o.s(kv.key).s(kv.value);
        return OaServer.OK;
    }

    /** 22151: long formId, int departmentId, int jobId, int priority, s title -> long flow id, long the
     *  applicant's step id. */
    private int create(OaServer.Req r, OaServer.Out o) {
        Form fm = form(r.in.l());
        int dep = r.in.i(), job = r.in.i(), priority = r.in.i();
        String title = r.in.s();
        if (fm == null || title.trim().isEmpty()) return FAIL;
        Flow f = new Flow();
        for (Flow x : d.flows) f.id = Math.max(f.id, x.id);
        f.id++;
        f.formId = fm.id;
        f.applicantId = r.session.user.id;
        f.departmentId = dep;
        f.jobId = job;
        f.priority = priority;
        f.title = title;
        f.applyTime = now();
        d.flows.add(f);
        Step st = open(f, fm.startNode, f.applicantId, 0);
        st.receiveTime = f.applyTime;
        o.l(f.id).l(st.id);
        return OaServer.OK;
    }

    /** 22153: int type, long flow id, int n, n x {s key, s value} -> result; only the applicant, only
     *  keys of the form, and each required field must carry a value. */
    private int save(OaServer.Req r, OaServer.Out o) {
        r.in.i();
        Flow f = flow(r.in.l());
        int n = r.in.i();
        List<KV> got = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            KV kv = new KV();
            kv.key = r.in.s();
            kv.value = r.in.s();
            got.add(kv);
        }
        Form fm = f == null ? null : form(f.formId);
        if (fm == null || f.applicantId != r.session.user.id || f.state != RUNNING) return FAIL;
        for (KV kv : got) {
            boolean known = false;
            for (Field x : fm.fields) known |= x.nameStr.equals(kv.key);
            if (!known) return FAIL;
        }
        for (Field x : fm.fields) {
            if (x.isRequired != 1 && x.isRequired != 3) continue;
            boolean given = false;
            for (KV kv : got) given |= kv.key.equals(x.nameStr) && !kv.value.trim().isEmpty();
            if (!given) return FAIL;
        }
        for (KV kv : got) {
            f.values.removeIf(x -> x.key.equals(kv.key));
            f.values.add(kv);
        }
        return OaServer.OK;
    }

    /** 22154: long step id, int opinion id, s opinion, long next node, s handler ids ("1,2"), int n,
     *  n x {s file name, file} -> result. Closes the user's step; at an end node (or next node 0 from
     *  an end node) the flow is finished, otherwise each handler gets a step at the next node. */
    private int summit(OaServer.Req r, OaServer.Out o) throws Exception {
        long id = r.in.l();
        r.in.i();
        String opinion = r.in.s();
        long next = r.in.l();
        String ids = r.in.s();
        int n = r.in.i();
        List<String> names = new ArrayList<>();
        List<byte[]> files = new ArrayList<>();
        for (int i = 0; i < n; i++) { names.add(r.in.s()); files.add(r.in.f()); }
        Step st = ownOpen(r, id);
        if (st == null) return FAIL;
        Flow f = flowOfStep(id);
        Node cur = node(st.nodeId), to = node(next);
        boolean end = (cur != null && cur.nature == 4 && next == 0) || (to != null && to.nature == 4 && ids.isEmpty());
        List<Integer> handlers = new ArrayList<>();
        if (!end) {
            if (to == null || cur == null || !cur.next.contains(next)) return FAIL;
            for (String x : ids.split(",")) {
                int u;
                try { u = Integer.parseInt(x.trim()); } catch (NumberFormatException e) { return FAIL; }
                if (u <= 0 || s.userArg(null, u) == null) return FAIL;
                handlers.add(u);
            }
        }
        for (int i = 0; i < n; i++) {
            String path = "upload/workflow/" + f.id + "/" + names.get(i);
            Path p = s.filesDir.resolve(path).normalize();
            if (!p.startsWith(s.filesDir.resolve("upload").normalize())) return OaServer.PARSE_ERROR;
            Files.createDirectories(p.getParent());
            Files.write(p, files.get(i));
            KV a = new KV();
            a.key = names.get(i);
            a.value = path;
            f.attachments.add(a);
        }
        close(st, opinion, "正常办理");
        if (end) f.state = DONE;
        for (int u : handlers) open(f, next, u, st.id);
        return OaServer.OK;
    }

    /** 22155: long step id, int flag (1 the default next node, 0 all) -> int n, n x {long nodeId, s name}. */
    private int nextNodes(OaServer.Req r, OaServer.Out o) {
        long id = r.in.l();
        int flag = r.in.i();
        Step st = step(flowOfStep(id), id);
        Node n = st == null ? null : node(st.nodeId);
        if (n == null) return FAIL;
        List<Long> next = flag == 1 && n.next.size() > 1 ? n.next.subList(0, 1) : n.next;
        o.i(next.size());
        for (long x : next) o.l(x).s(nodeName(x));
        return OaServer.OK;
    }

    /** 22156: int type, long id -> int n, n x {long step id, s node, s applyTime, s receive time, s
     *  transact time, s handler, int flag (for the applicant on an open step: 2 change | 4 urge)}. */
    private int progress(OaServer.Req r, OaServer.Out o) {
        int type = r.in.i();
        Flow f = flowArg(type, r.in.l());
        if (f == null) return FAIL;
        boolean applicant = f.applicantId == r.session.user.id && f.state == RUNNING;
        o.i(f.steps.size());
        for (Step st : f.steps)
            o.l(st.id).s(nodeName(st.nodeId)).s(f.applyTime).s(st.receiveTime).s(st.transactTime)
                    .s(userName(st.userId)).i(applicant && !st.done && st.userId != f.applicantId ? 6 : 0);
        return OaServer.OK;
    }

    /** 22157: int type, long id -> int n, n x {s opinion, s comment}, one per step as in 22156. */
    private int opinions(OaServer.Req r, OaServer.Out o) {
        int type = r.in.i();
        Flow f = flowArg(type, r.in.l());
        if (f == null) return FAIL;
        o.i(f.steps.size());
        for (Step st : f.steps) o.s(st.opinion).s(st.comment);
        return OaServer.OK;
    }

    /** 22158 / 22159: long step id, s reason -> result; the step goes back to the one that sent it
     *  (or, to the applicant, to the form's start node). The applicant's own first step has no one to return to. */
    private int giveBack(OaServer.Req r, boolean toApplicant) {
        long id = r.in.l();
        String reason = r.in.s();
        Step st = ownOpen(r, id);
        if (st == null) return FAIL;
        Flow f = flowOfStep(id);
        Step from = step(f, st.fromStep);
        if (from == null) return FAIL;
        close(st, "", (toApplicant ? "退回申请人：" : "退回上一级：") + reason);
        if (toApplicant) open(f, form(f.formId).startNode, f.applicantId, 0);
        else open(f, from.nodeId, from.userId, from.fromStep);
        return OaServer.OK;
    }

    /** 22160: long step id, s reason -> result; voids the flow. */
    private int cancel(OaServer.Req r, OaServer.Out o) {
        long id = r.in.l();
        String reason = r.in.s();
        Step st = ownOpen(r, id);
        if (st == null) return FAIL;
        Flow f = flowOfStep(id);
        close(st, "", "作废：" + reason);
        closeAll(f, "");
        f.state = VOID;
        return OaServer.OK;
    }

    /** 22161: int type, long id -> result; the applicant or the handler of an open step deletes the flow. */
    private int delete(OaServer.Req r, OaServer.Out o) {
        int type = r.in.i();
        long id = r.in.l();
        Flow f = flowArg(type, id);
        if (f == null) return FAIL;
        if (f.applicantId != r.session.user.id && (type != 2 || ownOpen(r, id) == null)) return FAIL;
        closeAll(f, "");
        d.flows.remove(f);
        return OaServer.OK;
    }

    /** The applicant's view of another handler's open step of a running flow, or null. */
    private Step othersOpen(OaServer.Req r, long stepId) {
        Flow f = flowOfStep(stepId);
        Step st = step(f, stepId);
        return st != null && !st.done && f.state == RUNNING && f.applicantId == r.session.user.id
                && st.userId != f.applicantId ? st : null;
    }

    /** 22162: long step id, int new handler -> result; the applicant gives the step to another user. */
    private int change(OaServer.Req r, OaServer.Out o) {
        long id = r.in.l();
        int uid = r.in.i();
        Step st = othersOpen(r, id);
        if (st == null || uid <= 0 || s.userArg(null, uid) == null) return FAIL;
        OaServer.Item it = item(st);
        it.receivers.remove(st.userId);
        it.receivers.add(uid);
        st.userId = uid;
        st.receiveTime = "";
        return OaServer.OK;
    }

    /** 22163: long step id -> result; the applicant urges the step's handler. */
    private int urge(OaServer.Req r, OaServer.Out o) {
        Step st = othersOpen(r, r.in.l());
        if (st == null) return FAIL;
        st.urged = true;
        return OaServer.OK;
    }
}
