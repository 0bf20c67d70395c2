/* Stand-in for the OA server's plan / summary (计划/总结) commands 22301-22305; see OaServer. */
package com.selritia.oa_school.stub;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Plans (type 0-5) and summaries (type 10-15) kept in OaServer.data.plans (seeded from the "plans"
 * key), with their categories. A plan is its creator's, and may be shared with other users, who
 * see it under "shared with me". Only the creator enables or disables it; the state goes out as
 * the text the detail screen shows (未启用 / 正在使用). Uploaded attachments are stored under
 * filesDir/upload/plan/ and served over HTTP; attachment and document links go out as full URLs.
 */
class PlanStub {
    static class Plans {
        List<Plan> plans = new ArrayList<>();
        List<Category> categories = new ArrayList<>();
    }

    /** contentType 0 text, 1 HTML, 2 content is a document's path under the file root. */
    static class Plan {
        long id, categoryId;
        int type, creatorId, departmentId, contentType;
        boolean active, replied;
        String title, time, content;
        List<Integer> sharedWith = new ArrayList<>();
        List<ReportStub.Att> attachments = new ArrayList<>();
    }
    static class Category { long id; String name; }

    private final OaServer s;
    private final Plans data;

    PlanStub(OaServer s) {
        this.s = s;
        if (s.data.plans == null) s.data.plans = new Plans();
        this.data = s.data.plans;
        s.register(22301, true, this::list);
        s.register(22302, true, this::detail);
        s.register(22303, true, this::write);
        s.register(22304, true, this::categories);
        s.register(22305, true, this::setActive);
    }

    /** 22301 list: int pageSize, int pageNum, int planType (0 plans, 1 summaries), int shareType
     *  (1 mine, 2 shared with me), int flag -> int total, int n, n x {long id, s title, int type,
     *  s department, s shareState, s creator, bool replied}, newest first. */
    private int list(OaServer.Req r, OaServer.Out o) {
        int size = r.in.i(), num = r.in.i(), planType = r.in.i(), share = r.in.i();
        r.in.i();
        int uid = r.session.user.id;
        List<Plan> hits = new ArrayList<>();
        for (int i = data.plans.size() - 1; i >= 0; i--) {
            Plan p = data.plans.get(i);
            if ((p.type >= 10) == (planType == 1)
                    && (share == 2 ? p.sharedWith.contains(uid) : p.creatorId == uid))
                hits.add(p);
        }
        List<Plan> page = OaServer.page(hits, size, num);
        o.i(hits.size()).i(page.size());
        for (Plan p : page)
            o.l(p.id).s(p.title).i(p.type).s(department(p)).s(shareState(p)).s(userName(p.creatorId)).b(p.replied);
        return OaServer.OK;
    }

    /** 22302 detail (creator or shared with): long id, int flag -> s title, int type, s department,
     *  s creator, s activityState, s category, s shareState, bool replied, int contentType, s content,
     *  int n, n x {s name, s url}. */
    private int detail(OaServer.Req r, OaServer.Out o) {
        Plan p = find(r.in.l());
        r.in.i();
        if (!visible(p, r.session.user.id)) return OaServer.DATA_EMPTY;
        o.s(p.title).i(p.type).s(department(p)).s(userName(p.creatorId)).s(p.active ? "正在使用" : "未启用")
                .s(categoryName(p.categoryId)).s(shareState(p)).b(p.replied).i(p.contentType)
                .s(p.contentType == 2 ? s.fileRoot() + p.content : p.content);
        o.i(p.attachments.size());
        for (ReportStub.Att a : p.attachments) o.s(a.name).s(s.fileRoot() + a.path);
        return OaServer.OK;
    }

    /** 22303 write: long id (0 = new), int type, s time, int deptId (0 = the creator's), long categoryId,
     *  s title, int contentType, s content, bool activate, int n, n x {s name, file} -> long id (-5 = refused:
     *  no title, a type outside 0-5 / 10-15, or an unknown department or category). */
    private int write(OaServer.Req r, OaServer.Out o) throws Exception {
        Plan p = new Plan();
        r.in.l();
        p.type = r.in.i();
        p.time = r.in.s();
        p.departmentId = r.in.i();
        p.categoryId = r.in.l();
        p.title = r.in.s();
        p.contentType = r.in.i();
        p.content = r.in.s();
        p.active = r.in.bool();
        p.creatorId = r.session.user.id;
        if (p.departmentId == 0) p.departmentId = r.session.user.departmentId;
        p.id = 1;
        for (Plan x : data.plans) p.id = Math.max(p.id, x.id + 1);
        int n = r.in.i();
        List<byte[]> files = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            ReportStub.Att a = new ReportStub.Att();
            a.name = r.in.s();
            files.add(r.in.f());
            a.path = "upload/plan/" + p.id + "/" + a.name;
            p.attachments.add(a);
        }
        boolean typeOk = p.type >= 0 && p.type <= 5 || p.type >= 10 && p.type <= 15;
        if (p.title.trim().isEmpty() || !typeOk || s.findDept(p.departmentId) == null
                || p.categoryId != 0 && categoryName(p.categoryId).isEmpty()) {
            o.l(-5);
            return OaServer.OK;
        }
        for (int i = 0; i < n; i++) {
            Path f = s.filesDir.resolve(p.attachments.get(i).path).normalize();
            if (!f.startsWith(s.filesDir.resolve("upload").normalize())) return OaServer.PARSE_ERROR;
            Files.createDirectories(f.getParent());
            Files.write(f, files.get(i));
        }
        data.plans.add(p);
        o.l(p.id);
        return OaServer.OK;
    }

    /** 22304 categories: int flag, int kind -> int n, n x {long id, s name}. */
    private int categories(OaServer.Req r, OaServer.Out o) {
        r.in.i();
        r.in.i();
        o.i(data.categories.size());
        for (Category c : data.categories) o.l(c.id).s(c.name);
        return OaServer.OK;
    }

    /** 22305 enable / disable (creator only): long id, bool active -> result code only. */
    private int setActive(OaServer.Req r, OaServer.Out o) {
        Plan p = find(r.in.l());
        boolean active = r.in.bool();
        if (p == null || p.creatorId != r.session.user.id) return OaServer.DATA_EMPTY;
        p.active = active;
        return OaServer.OK;
    }

    // ---------------------------------------------------------------- helpers
    private Plan find(long id) {
        for (Plan p : data.plans) if (p.id == id) return p;
        return null;
    }

    private static boolean visible(Plan p, int uid) {
        return p != null && (p.creatorId == uid || p.sharedWith.contains(uid));
    }

    private String department(Plan p) {
        OaServer.Dept d = s.findDept(p.departmentId);
        return d == null ? "" : d.name;
    }

    private String categoryName(long id) {
        for (Category c : data.categories) if (c.id == id) return c.name;
        return "";
    }

    private String userName(int id) {
        for (OaServer.User u : s.data.users) if (u.id == id) return u.name;
        return "";
    }

    private String shareState(Plan p) {
        if (p.sharedWith.isEmpty()) return "不共享";
        List<String> names = new ArrayList<>();
        for (int id : p.sharedWith) names.add(userName(id));
        return "共享给" + String.join("、", names);
    }
}
