/* Stand-in for the OA server's cooperation (通知管理) commands (22401-22409), on OaServer's data. */
package com.selritia.oa_school.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Task types, priorities and tasks from the "cooperation" key of oa-data.json. A task's members are
 * its chiefs and actors; each has a state: 未签收, then 办理中 once accepted (22409), then 已完成 once
 * they give their opinion (22407). The task is 已完成 when every member is. A member's pending list
 * holds the tasks they have not finished; a search finds the tasks they made or are a member of.
 */
class CooperationStub {
    static final int PENDING = 0, SEARCH = 1; // 22401 request types (CooperationActivity)
    static final String NEW = "未签收", DOING = "办理中", DONE = "已完成";

    static class Seed {
        List<OaServer.Named> types = new ArrayList<>(), priorities = new ArrayList<>();
        List<Task> tasks = new ArrayList<>();
    }
    static class Task {
        long id;
        int typeId, priorityId, creatorId, finishType, checkType, timeoutType;
        String title, content, start, end;
        boolean canView, sendMsg;
        List<Integer> chiefs = new ArrayList<>(), actors = new ArrayList<>();
        List<String> attachments = new ArrayList<>();
        Map<Integer, State> states = new LinkedHashMap<>(); // member id -> state (filled on load / create)
    }
    static class State {
        String status = NEW, acceptTime = "", finishTime = "", opinion = "";
        List<String> attachments = new ArrayList<>();
    }

    private final OaServer s;
    private final Seed d;

    CooperationStub(OaServer s) {
        this.s = s;
        if (s.data.cooperation == null) s.data.cooperation = new Seed();
        d = s.data.cooperation;
        for (Task t : d.tasks) members(t);
        s.register(22401, true, this::list);
        s.register(22402, true, this::detail);
        s.register(22403, true, this::create);
        s.register(22404, true, (r, o) -> named(r, o, d.types));
        s.register(22405, true, (r, o) -> named(r, o, d.priorities));
        s.register(22406, true, this::members);
        s.register(22407, true, this::opinion);
        s.register(22408, true, this::isAccepted);
        s.register(22409, true, this::accept);
    }

    /** Gives every chief and actor a state (a seeded state is kept). */
    private static void members(Task t) {
        for (Integer id : t.chiefs) t.states.putIfAbsent(id, new State());
        for (Integer id : t.actors) t.states.putIfAbsent(id, new State());
    }

    private Task find(long id) { for (Task t : d.tasks) if (t.id == id) return t; return null; }

    private String names(List<Integer> ids) {
        StringBuilder sb = new StringBuilder();
        for (Integer id : ids) {
            OaServer.User u = s.userArg(null, id);
            if (u != null) sb.append(sb.length() == 0 ? "" : ",").append(u.name);
        }
        return sb.toString();
    }

    private static String status(Task t) {
        for (State st : t.states.values()) if (!DONE.equals(st.status)) return "进行中";
        return DONE;
    }

    private static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()); }

    /** 22401: int pageSize, int pageNum, int reqType (0 pending, 1 search), s keyword, int 511
     *  -> int recordCount, int n, n x {long id, s title, s type, s chief, s actor, s taskStatus,
     *  s myStatus, s start, s end}, newest first. */
    private int list(OaServer.Req r, OaServer.Out o) {
        int size = r.in.i(), num = r.in.i(), type = r.in.i();
        String key = r.in.s();
        int uid = r.session.user.id;
        List<Task> hits = new ArrayList<>();
        for (int i = d.tasks.size() - 1; i >= 0; i--) {
            Task t = d.tasks.get(i);
            State mine = t.states.get(uid);
            boolean ok = type == PENDING ? mine != null && !DONE.equals(mine.status)
                    : (mine != null || t.creatorId == uid) && t.title.contains(key);
            if (ok) hits.add(t);
        }
        List<Task> p = OaServer.page(hits, size, num);
        o.i(hits.size()).i(p.size());
        for (Task t : p) {
            State mine = t.states.get(uid);
            o.l(t.id).s(t.title).s(OaServer.name(d.types, t.typeId)).s(names(t.chiefs)).s(names(t.actors))
                    .s(status(t)).s(mine == null ? "" : mine.status).s(t.start).s(t.end);
        }
        return OaServer.OK;
    }

    /** 22402: long id, int 2047 -> s title, s type, s priority, s chief, s actor, s taskStatus, s myStatus,
     *  s start, s end, s content, int n, n x {s name, s path}. */
    private int detail(OaServer.Req r, OaServer.Out o) {
        Task t = find(r.in.l());
        if (t == null) return OaServer.DATA_EMPTY;
        State mine = t.states.get(r.session.user.id);
        o.s(t.title).s(OaServer.name(d.types, t.typeId)).s(OaServer.name(d.priorities, t.priorityId))
                .s(names(t.chiefs)).s(names(t.actors)).s(status(t)).s(mine == null ? "" : mine.status)
                .s(t.start).s(t.end).s(t.content);
        attachments(o, t.id, t.attachments);
        return OaServer.OK;
    }

    private static void attachments(OaServer.Out o, long id, List<String> names) {
        o.i(names.size());
        for (String n : names) o.s(n).s("cooperation/" + id + "/" + n);
    }

    /** Reads int n, n x {s name, file (int length + bytes)}; keeps the names. */
    private static List<String> readAttachments(OaServer.In in) {
        List<String> names = new ArrayList<>();
        int n = in.i();
        for (int i = 0; i < n; i++) {
            names.add(in.s());
            int len = in.i();
            for (int k = 0; k < len / 4; k++) in.i();
            for (int k = 0; k < len % 4; k++) in.bool();
        }
        return names;
    }

    private static List<Integer> ids(String csv) {
        List<Integer> ids = new ArrayList<>();
        for (String x : csv.split(",")) if (!x.trim().isEmpty()) ids.add(Integer.parseInt(x.trim()));
        return ids;
    }

    /** 22403: long id(0), int typeId, int priorityId, s start, s end, int finishType, int checkType,
     *  int timeoutType, s title, s content, s chiefIds, s actorIds, bool canView, bool sendMsg,
     *  int n, n x {s name, file} -> long id (-1 without a title or a chief). */
    private int create(OaServer.Req r, OaServer.Out o) {
        Task t = new Task();
        r.in.l();
        t.typeId = r.in.i();
        t.priorityId = r.in.i();
        t.start = r.in.s();
        t.end = r.in.s();
        t.finishType = r.in.i();
        t.checkType = r.in.i();
        t.timeoutType = r.in.i();
        t.title = r.in.s();
        t.content = r.in.s();
        t.chiefs = ids(r.in.s());
        t.actors = ids(r.in.s());
        t.canView = r.in.bool();
        t.sendMsg = r.in.bool();
        t.attachments = readAttachments(r.in);
        if (t.title.isEmpty() || t.chiefs.isEmpty()) { o.l(-1); return OaServer.OK; }
        t.creatorId = r.session.user.id;
        long max = 0;
        for (Task x : d.tasks) max = Math.max(max, x.id);
        t.id = max + 1;
        members(t);
        d.tasks.add(t);
        o.l(t.id);
        return OaServer.OK;
    }

    /** 22404 / 22405: int 3 -> int n, n x {int id, s name}. */
    private static int named(OaServer.Req r, OaServer.Out o, List<OaServer.Named> list) {
        r.in.i();
        o.i(list.size());
        for (OaServer.Named n : list) o.i(n.id).s(n.name);
        return OaServer.OK;
    }

    /** 22406: long id, int 63 -> int n, n x {s name, s status, s acceptTime, s finishTime, s opinion,
     *  int k, k x {s name, s path}}, chiefs first. */
    private int members(OaServer.Req r, OaServer.Out o) {
        Task t = find(r.in.l());
        if (t == null) return OaServer.DATA_EMPTY;
        o.i(t.states.size());
        for (Map.Entry<Integer, State> e : t.states.entrySet()) {
            OaServer.User u = s.userArg(null, e.getKey());
            State st = e.getValue();
            o.s(u == null ? "" : u.name).s(st.status).s(st.acceptTime).s(st.finishTime).s(st.opinion);
            attachments(o, t.id, st.attachments);
        }
        return OaServer.OK;
    }

    /** 22407: long id, s opinion, int n, n x {s name, file} -> bool (false unless an accepted member). */
    private int opinion(OaServer.Req r, OaServer.Out o) {
        Task t = find(r.in.l());
        String text = r.in.s();
        List<String> files = readAttachments(r.in);
        State st = t == null ? null : t.states.get(r.session.user.id);
        boolean ok = st != null && !NEW.equals(st.status);
        if (ok) {
            st.opinion = text;
            st.attachments = files;
            st.status = DONE;
            st.finishTime = now();
        }
        o.b(ok);
        return OaServer.OK;
    }

    /** 22408: long id -> bool (has the session's user accepted it). */
    private int isAccepted(OaServer.Req r, OaServer.Out o) {
        Task t = find(r.in.l());
        State st = t == null ? null : t.states.get(r.session.user.id);
        o.b(st != null && !NEW.equals(st.status));
        return OaServer.OK;
    }

    /** 22409: long id -> bool (false for a non-member). */
    private int accept(OaServer.Req r, OaServer.Out o) {
        Task t = find(r.in.l());
        State st = t == null ? null : t.states.get(r.session.user.id);
        if (st != null && NEW.equals(st.status)) {
            st.status = DOING;
            st.acceptTime = now();
        }
        o.b(st != null);
        return OaServer.OK;
    }
}
