/* Stand-in for the OA server's work-flow (工作流程) commands (22201-22299), file upload (252/253) and dictionaries (255). */
package com.selritia.oa_school.stub;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Form types, forms (their fields and nodes), priorities, signets and flows from the "userWorkflow"
 * key of oa-data.json. A flow is keyed by its number; it runs as a list of steps, each one node
 * handled by one user. Submitting a step (22253) stores the form values and names the next nodes
 * with their default handlers; 22254 opens those steps. A flow whose node has no next node is
 * archived. Return (22273) reopens an earlier node for its last handler, withdraw (22275) takes
 * back the steps opened after the user's own, cancel (22276) voids the flow and delete (22277)
 * removes it. Each open step is an unread "userWorkFlow" item of its handler until it is handled.
 * Uploaded form files (253) are stored under filesDir/upload/userworkflow/&lt;flow&gt;/ and served over HTTP.
 */
class UserWorkflowStub {
    static final int RUNNING = 1, ARCHIVED = 2, CANCELLED = 3;

    static class Seed {
        int competence; // 22299: bit 1 change handler, bit 2 custom flow title
        int lastNum; // the last flow number given; a deleted flow's number is not given again
        List<OaServer.Named> types = new ArrayList<>(), priorities = new ArrayList<>(), signetTypes = new ArrayList<>();
        List<Form> forms = new ArrayList<>();
        List<Signet> signets = new ArrayList<>();
        List<Flow> flows = new ArrayList<>();
    }
    static class Form { int id, typeId; String name; List<Field> fields = new ArrayList<>(); List<NodeDef> nodes = new ArrayList<>(); }
    static class Field {
        int displayType, checkType, inputType = 2, fieldLength, maxLines, flag, miniOption;
        String name = "", nameStr = "", fatherName = "", fatherNameStr = "", defaultValue = "", maxValue = "", minValue = "",
                allowType = "", rejectType = "";
        List<Opt> options = new ArrayList<>();
    }
    static class Opt { String key, value; }
    /** A node: its default handlers, the nodes after it, the field keys filled there ("*" = all), whether it must be accepted. */
    static class NodeDef { int id; String name; boolean accept; List<Integer> handlers = new ArrayList<>(), next = new ArrayList<>(); List<String> fields = new ArrayList<>(); }
    static class Signet { long id, typeId; String name, password /* MD5 hex */, image /* under filesDir */; }
    static class Value { int type; String key, value = ""; List<Att> attachments = new ArrayList<>(); }
    static class Att { String name, path; }
    static class Step {
        int step, nodeId, userId, item, type = 1; // type: 1 正常办理, 2 退回
        boolean done, accepted, urged, returned;
        String receiveTime = "", transactTime = "", returnReason = "", returnTime = "";
    }
    static class Flow {
        String num, title, applyTime, cancelReason = "";
        int formId, applicantId, departmentId, jobId, priority, state = RUNNING;
        List<Value> values = new ArrayList<>();
        List<Step> steps = new ArrayList<>();
    }

    private final OaServer s;
    private final Seed d;

    UserWorkflowStub(OaServer s) {
        this.s = s;
        if (s.data.userWorkflow == null) s.data.userWorkflow = new Seed();
        d = s.data.userWorkflow;
        s.register(22201, true, this::types);
        s.register(22202, true, this::applyList);
        s.register(22203, true, this::priorities);
        s.register(22204, true, this::nodeDef);
        s.register(22211, true, this::search);
        s.register(22212, true, this::pending);
        s.register(22213, true, this::info);
        s.register(22214, true, this::nodeRun);
        s.register(22221, true, this::formItems);
        s.register(22222, true, this::formItem);
        s.register(22223, true, this::values);
        s.register(22241, true, this::signetTypes);
        s.register(22242, true, this::signets);
        s.register(22243, true, this::signets);
        s.register(22244, true, this::signet);
        s.register(22251, true, this::create);
        s.register(22252, true, this::save);
        s.register(22253, true, this::submit);
        s.register(22254, true, this::nextStep);
        s.register(22261, true, this::progress);
        s.register(22262, true, this::returnRecords);
        s.register(22263, true, (r, o) -> { flow(r.in.s()); o.i(0); return OaServer.OK; });
        s.register(22271, true, this::rename);
        s.register(22272, true, this::returnInfo);
        s.register(22273, true, this::doReturn);
        s.register(22274, true, this::recallList);
        s.register(22275, true, this::withdraw);
        s.register(22276, true, this::cancel);
        s.register(22277, true, this::delete);
        s.register(22278, true, this::urge);
        s.register(22279, true, this::change);
        s.register(22280, true, this::accept);
        s.register(22299, true, (r, o) -> { r.in.i(); o.i(d.competence); return OaServer.OK; });
        s.register(252, true, (r, o) -> { o.s("upload/userworkflow/"); return OaServer.OK; });
        s.register(253, true, this::upload);
        s.register(255, true, this::dictionaries);
    }

    // ---------------------------------------------------------------- lookups
    private static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    private Form form(int id) { for (Form f : d.forms) if (f.id == id) return f; return null; }

    private Flow flow(String num) { for (Flow f : d.flows) if (f.num.equals(num)) return f; return null; }

    private static NodeDef node(Form f, int id) { for (NodeDef n : f.nodes) if (n.id == id) return n; return null; }

    private static String nodeName(Form f, int id) { NodeDef n = f == null ? null : node(f, id); return n == null ? "" : n.name; }

    private String userName(int id) { for (OaServer.User u : s.data.users) if (u.id == id) return u.name; return ""; }

    private static Step step(Flow f, int step, int nodeId) {
        for (Step t : f.steps) if (t.step == step && t.nodeId == nodeId && !t.done) return t;
        return null;
    }

    private static Value value(Flow f, String key) { for (Value v : f.values) if (v.key.equals(key)) return v; return null; }

    private int me(OaServer.Req r) { return r.session.user.id; }

    /** Opens a step for a handler, with its unread item. */
    private Step open(Flow f, int step, int nodeId, int userId, int type) {
        Step t = new Step();
        t.step = step;
        t.nodeId = nodeId;
        t.userId = userId;
        t.type = type;
        t.receiveTime = now();
        OaServer.Item it = new OaServer.Item();
        for (OaServer.Item x : s.data.items) it.id = Math.max(it.id, x.id + 1);
        it.type = "userWorkFlow";
        it.title = f.title;
        it.receivers.add(userId);
        s.data.items.add(it);
        t.item = it.id;
        f.steps.add(t);
        return t;
    }

    /** Marks a step handled (its item read). */
    private void close(Step t) {
        t.done = true;
        t.transactTime = now();
        for (OaServer.Item it : s.data.items) if (it.id == t.item) it.readBy.add(t.userId);
    }

    private void writeField(OaServer.Out o, Field x, String value) {
        o.i(x.displayType).s(x.name).s(x.nameStr).s(x.fatherName).s(x.fatherNameStr).i(x.checkType).s(value);
        o.i(x.options.size());
        for (Opt p : x.options) o.s(p.key).s(p.value);
        o.i(x.inputType).i(x.fieldLength).i(x.maxLines).s(x.maxValue).s(x.minValue).i(x.flag).s(x.allowType)
                .s(x.rejectType).i(x.miniOption);
    }

    // ---------------------------------------------------------------- lists
    /** 22201: - -> n x {int typeId, s typeName}. */
    private int types(OaServer.Req r, OaServer.Out o) {
        o.i(d.types.size());
        for (OaServer.Named n : d.types) o.i(n.id).s(n.name);
        return OaServer.OK;
    }

    /** 22202: int type (-1 all), int pageSize, int pageNum -> rows {int formId, s name}. */
    private int applyList(OaServer.Req r, OaServer.Out o) {
        int type = r.in.i(), size = r.in.i(), num = r.in.i();
        List<Form> hits = new ArrayList<>();
        for (Form f : d.forms) if (type == -1 || f.typeId == type) hits.add(f);
        List<Form> p = OaServer.page(hits, size, num);
        o.i(hits.size()).i(p.size());
        for (Form f : p) o.i(f.id).s(f.name);
        return OaServer.OK;
    }

    /** 22203: - -> n x {int priorityId, s priorityName}. */
    private int priorities(OaServer.Req r, OaServer.Out o) {
        o.i(d.priorities.size());
        for (OaServer.Named n : d.priorities) o.i(n.id).s(n.name);
        return OaServer.OK;
    }

    /** 22204: int formId, int nodeId, int flag -> flag 2: n x field, the fields filled at that node. */
    private int nodeDef(OaServer.Req r, OaServer.Out o) {
        Form f = form(r.in.i());
        int nodeId = r.in.i(), flag = r.in.i();
        NodeDef n = f == null ? null : node(f, nodeId);
        if (n == null) return OaServer.LOAD_ERROR;
        if ((flag & 2) != 0) {
            List<Field> list = new ArrayList<>();
            for (Field x : f.fields) if (n.fields.contains("*") || n.fields.contains(x.nameStr)) list.add(x);
            o.i(list.size());
            for (Field x : list) writeField(o, x, x.defaultValue);
        }
        return OaServer.OK;
    }

    private boolean involved(Flow f, int user) {
        if (f.applicantId == user) return true;
        for (Step t : f.steps) if (t.userId == user) return true;
        return false;
    }

    /** Applied in the dataCycle months before end ("yyyy-M-d"; "" = any time)? */
    private static boolean inPeriod(String applyTime, String end, int months) {
        if (end.isEmpty()) return true;
        try {
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
            java.util.Calendar to = java.util.Calendar.getInstance();
            to.setTime(day.parse(end));
            Date at = day.parse(applyTime.substring(0, 10));
            java.util.Calendar from = (java.util.Calendar) to.clone();
            from.add(java.util.Calendar.MONTH, -Math.max(months, 1));
            return !at.before(from.getTime()) && at.before(to.getTime());
        } catch (java.text.ParseException e) {
            return false;
        }
    }

    /** 22211: int pageSize, int pageNum, int state (1 running, 2 archived, 3 cancelled), s period end "yyyy-MM-dd" ("" any; the
     *  period is the system's dataCycle months before it), int flag
     *  -> rows {s flowNum, s fileNum, s formName, s title, s applyTime}; the flows the user applied for or handled, newest first. */
    private int search(OaServer.Req r, OaServer.Out o) {
        int size = r.in.i(), num = r.in.i(), state = r.in.i();
        String month = r.in.s();
        r.in.i();
        List<Flow> hits = new ArrayList<>();
        for (int i = d.flows.size() - 1; i >= 0; i--) {
            Flow f = d.flows.get(i);
            if (f.state == state && involved(f, me(r)) && inPeriod(f.applyTime, month, r.session.sys.dataCycle))
                hits.add(f);
        }
        List<Flow> p = OaServer.page(hits, size, num);
        o.i(hits.size()).i(p.size());
        for (Flow f : p) o.s(f.num).s(f.num).s(form(f.formId).name).s(f.title).s(f.applyTime);
        return OaServer.OK;
    }

    /** 22212: int pageSize, int pageNum, int type, int flag -> rows {s flowNum, int step, int nodeId, s fileNum, s formName, s title,
     *  s nodeName, s applicant, s applyTime, int transactType (1 正常办理, 2 退回, 3 接受工作)}: the user's open steps. */
    private int pending(OaServer.Req r, OaServer.Out o) {
        int size = r.in.i(), num = r.in.i();
        List<Object[]> hits = new ArrayList<>();
        for (Flow f : d.flows)
            if (f.state == RUNNING)
                for (Step t : f.steps) if (!t.done && t.userId == me(r)) hits.add(new Object[]{f, t});
        List<Object[]> p = OaServer.page(hits, size, num);
        o.i(hits.size()).i(p.size());
        for (Object[] x : p) {
            Flow f = (Flow) x[0];
            Step t = (Step) x[1];
            Form fm = form(f.formId);
            NodeDef n = node(fm, t.nodeId);
            int type = n != null && n.accept && !t.accepted && t.type == 1 ? 3 : t.type;
            o.s(f.num).i(t.step).i(t.nodeId).s(f.num).s(fm.name).s(f.title).s(nodeName(fm, t.nodeId))
                    .s(userName(f.applicantId)).s(f.applyTime).i(type);
        }
        return OaServer.OK;
    }

    // ---------------------------------------------------------------- one flow
    /** 22213: s flowNum, int flag, int runState, int tmp -> by flag bit: 1 int flowId (the form), 2 s HTML with {key} for each field,
     *  4 int formId, int formVersion, 8 int flag2 (2 may void, 4 may delete, 8 may withdraw). */
    private int info(OaServer.Req r, OaServer.Out o) {
        Flow f = flow(r.in.s());
        int flag = r.in.i();
        if (f == null) return OaServer.LOAD_ERROR;
        Form fm = form(f.formId);
        if ((flag & 1) != 0) o.i(f.formId);
        if ((flag & 2) != 0) {
            StringBuilder b = new StringBuilder("<h3>" + f.title + "</h3><table>");
            for (Field x : fm.fields) b.append("<tr><td>").append(x.name).append("</td><td>{").append(x.nameStr).append("}</td></tr>");
            o.s(b.append("</table>").toString());
        }
        if ((flag & 4) != 0) o.i(f.formId).i(1);
        if ((flag & 8) != 0) {
            int f2 = 0;
            if (f.applicantId == me(r) && f.state == RUNNING) f2 |= 2;
            if (f.applicantId == me(r)) f2 |= 4;
            if (f.state == RUNNING && !recallable(f, me(r)).isEmpty()) f2 |= 8;
            o.i(f2);
        }
        return OaServer.OK;
    }

    /** 22214: s flowNum, int step, int nodeId, int runState, int flag3, int tmp2 -> runState 0x800: int flag (1 may urge, 2 may return),
     *  int flag2 (1 already accepted, 2 several handlers). */
    private int nodeRun(OaServer.Req r, OaServer.Out o) {
        Flow f = flow(r.in.s());
        int step = r.in.i(), nodeId = r.in.i(), run = r.in.i();
        if (f == null) return OaServer.LOAD_ERROR;
        Step t = step(f, step, nodeId);
        if ((run & 0x800) != 0) {
            int handlers = 0;
            for (Step x : f.steps) if (x.step == step && x.nodeId == nodeId && !x.done) handlers++;
            NodeDef n = node(form(f.formId), nodeId);
            boolean accepted = t == null || t.accepted || n == null || !n.accept;
            o.i(step > 1 ? 2 : 0).i((accepted ? 1 : 0) | (handlers > 1 ? 2 : 0));
        }
        return OaServer.OK;
    }

    /** 22221: s flowNum, int pageSize, int pageNum, int flag -> rows field, each with the flow's value as its default. */
    private int formItems(OaServer.Req r, OaServer.Out o) {
        Flow f = flow(r.in.s());
        int size = r.in.i(), num = r.in.i();
        if (f == null) return OaServer.LOAD_ERROR;
        List<Field> p = OaServer.page(form(f.formId).fields, size, num);
        o.i(form(f.formId).fields.size()).i(p.size());
        for (Field x : p) {
            Value v = value(f, x.nameStr);
            writeField(o, x, v == null ? x.defaultValue : v.value);
        }
        return OaServer.OK;
    }

    /** 22222: int formId, int formVersion, s key, int flag -> field. */
    private int formItem(OaServer.Req r, OaServer.Out o) {
        Form f = form(r.in.i());
        r.in.i();
        String key = r.in.s();
        if (f != null) for (Field x : f.fields) if (x.nameStr.equals(key)) { writeField(o, x, x.defaultValue); return OaServer.OK; }
        return OaServer.LOAD_ERROR;
    }

    /** 22223: s flowNum -> n x {int type, s key, s value, types 601/602: int m, m x {s name, s path}}. */
    private int values(OaServer.Req r, OaServer.Out o) {
        Flow f = flow(r.in.s());
        if (f == null) return OaServer.LOAD_ERROR;
        o.i(f.values.size());
        for (Value v : f.values) {
            o.i(v.type).s(v.key).s(v.value);
            if (v.type == 601 || v.type == 602) {
                o.i(v.attachments.size());
                for (Att a : v.attachments) o.s(a.name).s(a.path);
            }
        }
        return OaServer.OK;
    }

    // ---------------------------------------------------------------- signets
    /** 22241: int pageSize, int pageNum -> rows {long typeId, s typeName}. */
    private int signetTypes(OaServer.Req r, OaServer.Out o) {
        List<OaServer.Named> p = OaServer.page(d.signetTypes, r.in.i(), r.in.i());
        o.i(d.signetTypes.size()).i(p.size());
        for (OaServer.Named n : p) o.l(n.id).s(n.name);
        return OaServer.OK;
    }

    /** 22242: long typeId (0 or -1 = all), int pageSize, int pageNum; 22243: int pageSize, int pageNum -> rows {long id, s name}. */
    private int signets(OaServer.Req r, OaServer.Out o) {
        long type = r.command == 22242 ? r.in.l() : 0;
        int size = r.in.i(), num = r.in.i();
        List<Signet> hits = new ArrayList<>();
        for (Signet x : d.signets) if (type <= 0 || x.typeId == type) hits.add(x);
        List<Signet> p = OaServer.page(hits, size, num);
        o.i(hits.size()).i(p.size());
        for (Signet x : p) o.l(x.id).s(x.name);
        return OaServer.OK;
    }

    /** 22244: long id, int flag -> 1 s password (MD5 hex), 2 the image (int length + bytes). */
    private int signet(OaServer.Req r, OaServer.Out o) throws Exception {
        long id = r.in.l();
        int flag = r.in.i();
        for (Signet x : d.signets)
            if (x.id == id) {
                if ((flag & 1) != 0) o.s(x.password);
                if ((flag & 2) != 0) {
                    byte[] img = Files.readAllBytes(s.filesDir.resolve(x.image));
                    o.f(img);
                }
                return OaServer.OK;
            }
        return OaServer.LOAD_ERROR;
    }

    // ---------------------------------------------------------------- apply and handle
    /** 22251: int formId, int departmentId, int jobId, int priority -> s flowNum, int nodeId, int step (the applicant's first step). */
    private int create(OaServer.Req r, OaServer.Out o) {
        Form fm = form(r.in.i());
        if (fm == null || fm.nodes.isEmpty()) return OaServer.LOAD_ERROR;
        Flow f = new Flow();
        f.formId = fm.id;
        f.departmentId = r.in.i();
        f.jobId = r.in.i();
        f.priority = r.in.i();
        f.applicantId = me(r);
        f.applyTime = now();
        f.title = fm.name;
        f.num = "GZ" + f.applyTime.substring(0, 10).replace("-", "") + String.format("%03d", ++d.lastNum);
        d.flows.add(f);
        Step t = open(f, 1, fm.nodes.get(0).id, me(r), 1);
        t.accepted = true;
        o.s(f.num).i(t.nodeId).i(t.step);
        return OaServer.OK;
    }

    private void put(Flow f, int type, String key, String val) {
        Value v = value(f, key);
        if (v == null) { v = new Value(); v.key = key; f.values.add(v); }
        v.type = type;
        v.value = val;
    }

    /** 22252: s flowNum, int step, int nodeId, int n, n x {s key, s value} -> int n. */
    private int save(OaServer.Req r, OaServer.Out o) {
        Flow f = flow(r.in.s());
        r.in.i();
        r.in.i();
        int n = r.in.i();
        if (f == null) return OaServer.LOAD_ERROR;
        for (int i = 0; i < n; i++) put(f, 0, r.in.s(), r.in.s());
        o.i(n);
        return OaServer.OK;
    }

    /** 22253: s flowNum, int step, int nodeId, int n, n x {int type, s key, s value, int m, m x {s name, s saveName}}
     *  (picked values come as name/saveName pairs: list text/value, user name/id, file name/saved name, signet id/password)
     *  -> int k, k x next node {int nodeId, s name, int flag, int transactorCount, int isChangeTransactor,
     *  int h, h x {s name, int userId, int departmentId, int jobId}}; none when the flow is finished. */
    private int submit(OaServer.Req r, OaServer.Out o) {
        Flow f = flow(r.in.s());
        int step = r.in.i(), nodeId = r.in.i(), n = r.in.i();
        Step t = f == null ? null : step(f, step, nodeId);
        if (t == null || t.userId != me(r)) return OaServer.LOAD_ERROR;
        for (int i = 0; i < n; i++) {
            int type = r.in.i();
            String key = r.in.s(), val = r.in.s();
            int m = r.in.i();
            put(f, type, key, val);
            List<String> names = new ArrayList<>();
            for (int k = 0; k < m; k++) {
                Att a = new Att();
                a.name = r.in.s();
                a.path = "upload/userworkflow/" + f.num + "/" + r.in.s();
                names.add(a.name);
                if (type == 601 || type == 602) value(f, key).attachments.add(a);
            }
            if (val.isEmpty()) value(f, key).value = String.join(",", names); // a pick: its names (signet: its id)
        }
        close(t);
        Form fm = form(f.formId);
        NodeDef here = node(fm, nodeId);
        if (here == null || here.next.isEmpty()) {
            f.state = ARCHIVED;
            o.i(0);
            return OaServer.OK;
        }
        o.i(here.next.size());
        for (int id : here.next) {
            NodeDef next = node(fm, id);
            o.i(next.id).s(next.name).i(0).i(next.handlers.size()).i(1).i(next.handlers.size());
            for (int u : next.handlers) {
                OaServer.User x = s.userArg(r, u);
                o.s(x.name).i(x.id).i(x.departmentId).i(x.jobId);
            }
        }
        return OaServer.OK;
    }

    /** 22254: s flowNum, int step, int nodeId, int n, n x {int nodeId, int flag, int isChangeTransactor, s "userId_dep_job,..."
     *  ("" = the node's default handlers)} -> int 1; opens step+1 for each handler. */
    private int nextStep(OaServer.Req r, OaServer.Out o) {
        Flow f = flow(r.in.s());
        int step = r.in.i();
        r.in.i();
        int n = r.in.i();
        if (f == null) return OaServer.LOAD_ERROR;
        int opened = 0;
        for (int i = 0; i < n; i++) {
            int nodeId = r.in.i();
            r.in.i();
            r.in.i();
            String handlers = r.in.s();
            NodeDef def = node(form(f.formId), nodeId);
            if (def == null) return OaServer.LOAD_ERROR;
            List<Integer> ids = new ArrayList<>();
            for (String h : handlers.split(",")) {
                String id = h.split("_")[0].trim();
                if (id.matches("\\d+")) ids.add(Integer.parseInt(id));
            }
            if (handlers.trim().isEmpty()) ids.addAll(def.handlers); // "" = the node's default handlers
            for (int id : ids) {
                open(f, step + 1, nodeId, id, 1);
                opened++;
            }
        }
        if (opened == 0) return OaServer.LOAD_ERROR;
        o.i(1);
        return OaServer.OK;
    }

    /** 22261: s flowNum, int flag -> n x {int step, int nodeId, s node, s applyTime, s receiveTime, s transactTime, int userId, s user,
     *  int flag (2 reopened by a return, 4 urged), bool mayUrge, bool mayChangeHandler}. */
    private int progress(OaServer.Req r, OaServer.Out o) {
        Flow f = flow(r.in.s());
        if (f == null) return OaServer.LOAD_ERROR;
        Form fm = form(f.formId);
        o.i(f.steps.size());
        for (Step t : f.steps) {
            boolean open = !t.done && f.state == RUNNING;
            o.i(t.step).i(t.nodeId).s(nodeName(fm, t.nodeId)).s(f.applyTime).s(t.receiveTime).s(t.transactTime).i(t.userId)
                    .s(userName(t.userId)).i((t.type == 2 ? 2 : 0) | (t.urged ? 4 : 0)).b(open).b(open);
        }
        return OaServer.OK;
    }

    /** 22262: s flowNum, int flag -> n x {int step, int nodeId, s node, s user, s returnReason, s returnTime}: the returned steps. */
    private int returnRecords(OaServer.Req r, OaServer.Out o) {
        Flow f = flow(r.in.s());
        if (f == null) return OaServer.LOAD_ERROR;
        List<Step> hits = new ArrayList<>();
        for (Step t : f.steps) if (t.returned) hits.add(t);
        o.i(hits.size());
        for (Step t : hits)
            o.i(t.step).i(t.nodeId).s(nodeName(form(f.formId), t.nodeId)).s(userName(t.userId)).s(t.returnReason).s(t.returnTime);
        return OaServer.OK;
    }

    /** 22271: s flowNum, s title -> int 1. */
    private int rename(OaServer.Req r, OaServer.Out o) {
        Flow f = flow(r.in.s());
        String title = r.in.s();
        if (f == null || f.applicantId != me(r) || title.trim().isEmpty()) return OaServer.LOAD_ERROR;
        f.title = title;
        for (Step t : f.steps) for (OaServer.Item it : s.data.items) if (it.id == t.item) it.title = title;
        o.i(1);
        return OaServer.OK;
    }

    /** 22272: s flowNum, int step, int nodeId -> int 0; int 0; n x {int nodeId, s node, s ""}: the nodes handled before this step. */
    private int returnInfo(OaServer.Req r, OaServer.Out o) {
        Flow f = flow(r.in.s());
        int step = r.in.i(), nodeId = r.in.i();
        if (f == null) return OaServer.LOAD_ERROR;
        Map<Integer, String> nodes = new LinkedHashMap<>();
        for (Step t : f.steps) if (t.done && t.step < step && t.nodeId != nodeId) nodes.put(t.nodeId, nodeName(form(f.formId), t.nodeId));
        o.i(0).i(0).i(nodes.size());
        for (Map.Entry<Integer, String> e : nodes.entrySet()) o.i(e.getKey()).s(e.getValue()).s("");
        return OaServer.OK;
    }

    /** 22273: s flowNum, int step, int nodeId, int n, n x {int nodeId, s reason} -> int k: the nodes given a reason are reopened for
     *  their last handler, this step is closed as returned. */
    private int doReturn(OaServer.Req r, OaServer.Out o) {
        Flow f = flow(r.in.s());
        int step = r.in.i(), nodeId = r.in.i(), n = r.in.i();
        Step t = f == null ? null : step(f, step, nodeId);
        if (t == null || t.userId != me(r)) return OaServer.LOAD_ERROR;
        List<Object[]> back = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            int id = r.in.i();
            String reason = r.in.s();
            if (!reason.trim().isEmpty()) back.add(new Object[]{id, reason});
        }
        for (Object[] b : back) {
            int last = 0;
            for (Step x : f.steps) if (x.nodeId == (int) b[0] && x.done) last = x.userId;
            if (last != 0) open(f, step + 1, (int) b[0], last, 2);
            t.returnReason = t.returnReason.isEmpty() ? (String) b[1] : t.returnReason + "；" + b[1];
        }
        if (!back.isEmpty()) {
            t.returned = true;
            t.returnTime = now();
            close(t);
        }
        o.i(back.size());
        return OaServer.OK;
    }

    /** The open steps that come right after a step the user handled. */
    private List<Step> recallable(Flow f, int user) {
        List<Step> list = new ArrayList<>();
        for (Step t : f.steps)
            if (!t.done)
                for (Step x : f.steps) if (x.done && x.userId == user && x.step == t.step - 1 && !x.returned) { list.add(t); break; }
        return list;
    }

    /** 22274: s flowNum, int flag -> n x {int step, int nodeId, s node}: the steps the user may take back. */
    private int recallList(OaServer.Req r, OaServer.Out o) {
        Flow f = flow(r.in.s());
        if (f == null) return OaServer.LOAD_ERROR;
        List<Step> list = recallable(f, me(r));
        o.i(list.size());
        for (Step t : list) o.i(t.step).i(t.nodeId).s(nodeName(form(f.formId), t.nodeId));
        return OaServer.OK;
    }

    /** 22275: s flowNum, int n, n x int nodeId -> int k: those open steps are removed and the user's step before them reopened. */
    private int withdraw(OaServer.Req r, OaServer.Out o) {
        Flow f = flow(r.in.s());
        int n = r.in.i();
        if (f == null) return OaServer.LOAD_ERROR;
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < n; i++) ids.add(r.in.i());
        int k = 0;
        for (Step t : recallable(f, me(r))) {
            if (!ids.contains(t.nodeId)) continue;
            f.steps.remove(t);
            s.data.items.removeIf(it -> it.id == t.item);
            Step mine = null;
            for (Step x : f.steps) if (x.done && x.userId == me(r) && x.step == t.step - 1) mine = x;
            if (mine != null && step(f, mine.step, mine.nodeId) == null) {
                Step again = open(f, mine.step, mine.nodeId, me(r), 1);
                again.accepted = true;
            }
            k++;
        }
        if (k == 0) return OaServer.LOAD_ERROR;
        o.i(k);
        return OaServer.OK;
    }

    private void closeAll(Flow f) {
        for (Step t : f.steps) if (!t.done) for (OaServer.Item it : s.data.items) if (it.id == t.item) it.readBy.add(t.userId);
    }

    /** 22276: s flowNum, s reason -> int 1 (0 unless the applicant voids a running flow). */
    private int cancel(OaServer.Req r, OaServer.Out o) {
        Flow f = flow(r.in.s());
        String reason = r.in.s();
        boolean ok = f != null && f.applicantId == me(r) && f.state == RUNNING;
        if (ok) {
            f.state = CANCELLED;
            f.cancelReason = reason;
            closeAll(f);
        }
        o.i(ok ? 1 : 0);
        return OaServer.OK;
    }

    /** 22277: s flowNum -> int 1 (0 unless the applicant deletes it). */
    private int delete(OaServer.Req r, OaServer.Out o) {
        Flow f = flow(r.in.s());
        boolean ok = f != null && f.applicantId == me(r);
        if (ok) {
            closeAll(f);
            d.flows.remove(f);
        }
        o.i(ok ? 1 : 0);
        return OaServer.OK;
    }

    /** 22278: s flowNum, int step, int nodeId, int userId -> int 1 (0 when that step is not open). */
    private int urge(OaServer.Req r, OaServer.Out o) {
        Flow f = flow(r.in.s());
        int step = r.in.i(), nodeId = r.in.i(), user = r.in.i();
        int ok = 0;
        if (f != null) for (Step t : f.steps) if (t.step == step && t.nodeId == nodeId && t.userId == user && !t.done) { t.urged = true; ok = 1; }
        o.i(ok);
        return OaServer.OK;
    }

    /** 22279: s flowNum, int step, int nodeId, int oldUserId, int newUserId -> int 1: the open step goes to the new handler. */
    private int change(OaServer.Req r, OaServer.Out o) {
        Flow f = flow(r.in.s());
        int step = r.in.i(), nodeId = r.in.i(), old = r.in.i(), now = r.in.i();
        if (f == null || s.userArg(r, now) == null) return OaServer.LOAD_ERROR;
        for (Step t : f.steps)
            if (t.step == step && t.nodeId == nodeId && t.userId == old && !t.done) {
                for (OaServer.Item it : s.data.items) if (it.id == t.item) { it.receivers.remove(old); it.receivers.add(now); }
                t.userId = now;
                o.i(1);
                return OaServer.OK;
            }
        return OaServer.LOAD_ERROR;
    }

    /** 22280: s flowNum, int step, int nodeId -> int 1. */
    private int accept(OaServer.Req r, OaServer.Out o) {
        Flow f = flow(r.in.s());
        int step = r.in.i(), nodeId = r.in.i();
        for (Step t : f == null ? new ArrayList<Step>() : f.steps)
            if (t.step == step && t.nodeId == nodeId && t.userId == me(r) && !t.done) { t.accepted = true; o.i(1); return OaServer.OK; }
        return OaServer.LOAD_ERROR;
    }

    // ---------------------------------------------------------------- upload, dictionaries
    /** 253: int type, s fileName, file (int length + bytes); type 22201: s flowNum, int step, int nodeId, s key -> s saveName. */
    private int upload(OaServer.Req r, OaServer.Out o) throws Exception {
        int type = r.in.i();
        String name = r.in.s();
        byte[] bytes = r.in.f();
        String dir = "other";
        if (type == 22201) {
            Flow f = flow(r.in.s());
            if (f == null) return OaServer.LOAD_ERROR;
            dir = f.num;
        }
        Path up = s.filesDir.resolve("upload").normalize();
        String save = System.currentTimeMillis() + "_" + Path.of(name).getFileName();
        Path file = up.resolve("userworkflow").resolve(dir).resolve(save).normalize();
        if (!file.startsWith(up)) return OaServer.PARSE_ERROR;
        Files.createDirectories(file.getParent());
        Files.write(file, bytes);
        o.s(save);
        return OaServer.OK;
    }

    /** 255: int flag -> by bit: 1 nations, 2 degrees, 4 parties, each n x {int id, s name}. */
    private int dictionaries(OaServer.Req r, OaServer.Out o) {
        int flag = r.in.i();
        List<List<OaServer.Named>> all = List.of(s.data.nations, s.data.degrees, s.data.parties);
        for (int i = 0; i < 3; i++)
            if ((flag & (1 << i)) != 0) {
                o.i(all.get(i).size());
                for (OaServer.Named n : all.get(i)) o.i(n.id).s(n.name);
            }
        return OaServer.OK;
    }
}
