/* Stand-in for the OA server's people commands (users, units, departments, jobs, parents), on OaServer's data. */
package com.selritia.oa_school.stub;

import java.util.ArrayList;
import java.util.List;

/**
 * Users, units, departments, job ranks and jobs come from OaServer.Data; parent types, class groups,
 * parents and withheld authorities from the "people" key of oa-data.json. Everything is scoped to the
 * system of the session's user.
 */
class PeopleStub {
    static class People {
        List<OaServer.Named> types = new ArrayList<>();
        List<Group> groups = new ArrayList<>();
        List<Parent> parents = new ArrayList<>();
        List<Denied> denied = new ArrayList<>();
    }
    static class Group { long id, parentId; int typeId; String name; }
    /** userType: 0 unknown, 1 paying, 2 trial, 3 special trial. */
    static class Parent { long id, groupId; int typeId, userType; String name, phone, phone2; }
    /** Authority codes (e.g. "212001") the user does not have. */
    static class Denied { int userId; List<String> codes = new ArrayList<>(); }

    private final OaServer s;

    PeopleStub(OaServer s) {
        this.s = s;
        if (s.data.people == null) s.data.people = new People();
        s.register(1013, true, this::units);
        s.register(1007, true, this::departments);
        s.register(1008, true, this::departmentUsers);
        s.register(282, true, this::search);
        s.register(286, true, this::search2);
        s.register(283, true, this::userInfo);
        s.register(284, true, this::searchByCondition);
        s.register(273, true, this::ranks);
        s.register(274, true, this::jobs);
        s.register(262, true, this::posts);
        s.register(263, true, this::authority);
        s.register(264, true, this::icon);
        s.register(268, true, this::changePassword);
        s.register(22001, true, this::types);
        s.register(22002, true, this::groups);
        s.register(22003, true, this::parents);
    }

    // ---------------------------------------------------------------- organisation
    private long sysOf(OaServer.Req r) { return r.session.user.sysId; }

    private OaServer.Unit unitOf(OaServer.User u) {
        OaServer.Dept d = s.findDept(u.departmentId);
        return d == null ? null : s.findUnit(d.unitId);
    }

    /** 1013: int unitId, int sign, int pageSize, int pageNum -> int superId, int recordCount, int n,
     *  n x {int unitId, s unitName}. unitId -1: the system's top units; sign 1: the unit's sub-units;
     *  sign 0: the unit itself, with its superior (-1 at the top). */
    private int units(OaServer.Req r, OaServer.Out o) {
        int unitId = r.in.i(), sign = r.in.i(), size = r.in.i(), num = r.in.i();
        long sys = sysOf(r);
        List<OaServer.Unit> list = new ArrayList<>();
        int superId = -1;
        if (unitId == -1) {
            for (OaServer.Unit u : s.data.units) if (u.sysId == sys && u.superId == -1) list.add(u);
        } else if (sign == 1) {
            for (OaServer.Unit u : s.data.units) if (u.superId == unitId) list.add(u);
        } else {
            OaServer.Unit u = s.findUnit(unitId);
            if (u != null) { list.add(u); superId = u.superId; }
        }
        List<OaServer.Unit> p = OaServer.page(list, size, num);
        o.i(superId).i(list.size()).i(p.size());
        for (OaServer.Unit u : p) o.i(u.id).s(u.name);
        return OaServer.OK;
    }

    /** 1007: int id -> int recordCount, int n, n x {int id, s name, s encoding}. id is a unit (its top
     *  departments), a department (its sub-departments) or 0 (the top departments of the user's unit). */
    private int departments(OaServer.Req r, OaServer.Out o) {
        int id = r.in.i();
        if (id == 0) {
            OaServer.Unit u = unitOf(r.session.user);
            id = u == null ? 0 : u.id;
        }
        OaServer.Unit unit = s.findUnit(id);
        List<OaServer.Dept> list = new ArrayList<>();
        for (OaServer.Dept d : s.data.departments) {
            if (unit != null ? d.unitId == unit.id && d.parentId == 0 : d.parentId == id && id != 0) list.add(d);
        }
        o.i(list.size()).i(list.size());
        for (OaServer.Dept d : list) o.i(d.id).s(d.name).s("");
        return OaServer.OK;
    }

    /** Is department d the department id or (with subs) below it? */
    private boolean inDept(int d, int id, boolean subs) {
        for (int depth = 0; depth < 32 && d != 0; depth++) {
            if (d == id) return true;
            if (!subs) return false;
            OaServer.Dept x = s.findDept(d);
            if (x == null) return false;
            d = x.parentId;
        }
        return false;
    }

    /** Is unit u the unit id or (with subs) below it? */
    private boolean inUnit(OaServer.Unit u, int id, boolean subs) {
        for (int depth = 0; depth < 32 && u != null; depth++) {
            if (u.id == id) return true;
            if (!subs) return false;
            u = s.findUnit(u.superId);
        }
        return false;
    }

    /** The system's users in the unit (-1/0: any) and department (-1/0: any) whose name (searchFlag 1),
     *  account (2) or phone (4) contains content ("" matches all). */
    private List<OaServer.User> users(OaServer.Req r, int unitId, int depId, String content, int searchFlag,
            boolean subs) {
        List<OaServer.User> list = new ArrayList<>();
        for (OaServer.User u : s.data.users) {
            if (u.sysId != sysOf(r)) continue;
            if (unitId > 0 && !inUnit(unitOf(u), unitId, subs)) continue;
            if (depId > 0 && !inDept(u.departmentId, depId, subs)) continue;
            if (!content.isEmpty() && !(((searchFlag & 1) != 0 && contains(u.name, content))
                    || ((searchFlag & 2) != 0 && contains(u.account, content))
                    || ((searchFlag & 4) != 0 && contains(u.phone, content)))) continue;
            list.add(u);
        }
        return list;
    }

    private static boolean contains(String field, String part) { return field != null && field.contains(part); }

    private String deptName(OaServer.User u) {
        OaServer.Dept d = s.findDept(u.departmentId);
        return d == null ? "" : d.name;
    }

    private String jobName(OaServer.User u) {
        OaServer.Job j = s.findJob(u.jobId);
        return j == null ? "" : j.name;
    }

    /** The phone shown in lists: hidden ("") unless asked for. */
    private static String phone(OaServer.User u, boolean show) { return show ? u.phone : ""; }

    /** The phone with its middle digits hidden, e.g. 138****0001. */
    private static String hide(String phone) {
        if (phone == null || phone.length() < 8) return "";
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /** 1008: int pageSize, int pageNum, int departmentId, bool isNeedPhone -> int recordCount, int n,
     *  n x {int userId, s userName, s phoneHide, s telephone}, int preDepartment, s preDepartmentName. */
    private int departmentUsers(OaServer.Req r, OaServer.Out o) {
        int size = r.in.i(), num = r.in.i(), depId = r.in.i();
        boolean needPhone = r.in.bool();
        List<OaServer.User> list = users(r, -1, depId, "", 0, false);
        List<OaServer.User> p = OaServer.page(list, size, num);
        o.i(list.size()).i(p.size());
        for (OaServer.User u : p) o.i(u.id).s(u.name).s(hide(u.phone)).s(phone(u, needPhone));
        OaServer.Dept d = s.findDept(depId), up = d == null ? null : s.findDept(d.parentId);
        o.i(up == null ? -1 : up.id).s(up == null ? "" : up.name);
        return OaServer.OK;
    }

    /** 282: int unitId, int depId, s content, int pageSize, int pageNum, bool isNeedPhone, bool isGetPhone,
     *  bool isGetIcon, bool containSubDep -> int recordCount, int n, n x {int userId, s userName,
     *  s phoneHide, s telephone, s departmentName, s jobName, s iconPath}. Search by name. */
    private int search(OaServer.Req r, OaServer.Out o) {
        int unitId = r.in.i(), depId = r.in.i();
        String content = r.in.s();
        int size = r.in.i(), num = r.in.i();
        boolean needPhone = r.in.bool(), getPhone = r.in.bool(), getIcon = r.in.bool(), subs = r.in.bool();
        List<OaServer.User> list = users(r, unitId, depId, content, 1, subs);
        List<OaServer.User> p = OaServer.page(list, size, num);
        o.i(list.size()).i(p.size());
        for (OaServer.User u : p) {
            o.i(u.id).s(u.name).s(hide(u.phone)).s(phone(u, getPhone || needPhone))
                    .s(deptName(u)).s(jobName(u)).s(getIcon ? u.photoPath : "");
        }
        return OaServer.OK;
    }

    /** 286: int unitId, int depId, s content, int pageSize, int pageNum, int flag, int searchFlag,
     *  bool isNeedPhone, bool containSubDep, bool hasActivated -> int recordCount, int n, n x {int userId,
     *  s userName, s telephone, s telephone2, s departmentName, s jobName, s iconPath}. */
    private int search2(OaServer.Req r, OaServer.Out o) {
        int unitId = r.in.i(), depId = r.in.i();
        String content = r.in.s();
        int size = r.in.i(), num = r.in.i(), flag = r.in.i(), searchFlag = r.in.i();
        r.in.bool();
        boolean subs = r.in.bool();
        List<OaServer.User> list = users(r, unitId, depId, content, searchFlag, subs);
        List<OaServer.User> p = OaServer.page(list, size, num);
        o.i(list.size()).i(p.size());
        for (OaServer.User u : p) {
            o.i(u.id).s(u.name).s(u.phone).s(u.telephone).s(deptName(u)).s(jobName(u)).s(u.photoPath);
        }
        return OaServer.OK;
    }

    /** 283: int userId -> s userName, s account, s sex, s departmentName, s jobName, s userNumber,
     *  s telephone, s phone, s mail, s employDate, s photoPath. */
    private int userInfo(OaServer.Req r, OaServer.Out o) {
        OaServer.User u = s.userArg(r, r.in.i());
        if (u == null) return OaServer.DATA_EMPTY;
        o.s(u.name).s(u.account).s(u.sex).s(deptName(u)).s(jobName(u)).s(u.userNumber).s(u.telephone)
                .s(u.phone).s(u.mail).s(u.employDate).s(u.photoPath);
        return OaServer.OK;
    }

    /** 284: int pageSize, int pageNum, int flag, int cond, then [int unitId if cond&1][int depId if &2]
     *  [int jobId if &4][int jobRankId if &8] -> int recordCount, int n, n x {int userId, s userName}. */
    private int searchByCondition(OaServer.Req r, OaServer.Out o) {
        int size = r.in.i(), num = r.in.i();
        r.in.i();
        int cond = r.in.i();
        int unitId = (cond & 1) != 0 ? r.in.i() : -1, depId = (cond & 2) != 0 ? r.in.i() : -1;
        int jobId = (cond & 4) != 0 ? r.in.i() : -1, rankId = (cond & 8) != 0 ? r.in.i() : -1;
        List<OaServer.User> list = new ArrayList<>();
        for (OaServer.User u : users(r, unitId, depId, "", 0, true)) {
            OaServer.Job j = s.findJob(u.jobId);
            if (jobId > 0 && u.jobId != jobId) continue;
            if (rankId > 0 && (j == null || j.rankId != rankId)) continue;
            list.add(u);
        }
        List<OaServer.User> p = OaServer.page(list, size, num);
        o.i(list.size()).i(p.size());
        for (OaServer.User u : p) o.i(u.id).s(u.name);
        return OaServer.OK;
    }

    /** 273: (nothing) -> int total, total x {int id, s name}. */
    private int ranks(OaServer.Req r, OaServer.Out o) {
        o.i(s.data.ranks.size());
        for (OaServer.Named n : s.data.ranks) o.i(n.id).s(n.name);
        return OaServer.OK;
    }

    /** 274: int jobRankId (<= 0: any), int pageSize, int pageNum -> int recordCount, int n,
     *  n x {int jobId, s jobName}. */
    private int jobs(OaServer.Req r, OaServer.Out o) {
        int rankId = r.in.i(), size = r.in.i(), num = r.in.i();
        List<OaServer.Job> list = new ArrayList<>();
        for (OaServer.Job j : s.data.jobs) if (rankId <= 0 || j.rankId == rankId) list.add(j);
        List<OaServer.Job> p = OaServer.page(list, size, num);
        o.i(list.size()).i(p.size());
        for (OaServer.Job j : p) o.i(j.id).s(j.name);
        return OaServer.OK;
    }

    /** 262: int userId (0: self) -> int n, n x {int departmentId, s departmentName, int jobId, s jobName}:
     *  the main post, then the other posts. */
    private int posts(OaServer.Req r, OaServer.Out o) {
        OaServer.User u = s.userArg(r, r.in.i());
        if (u == null) return OaServer.DATA_EMPTY;
        List<OaServer.Post> posts = new ArrayList<>();
        OaServer.Post main = new OaServer.Post();
        main.departmentId = u.departmentId;
        main.jobId = u.jobId;
        posts.add(main);
        posts.addAll(u.otherJobs);
        o.i(posts.size());
        for (OaServer.Post p : posts) {
            OaServer.Dept d = s.findDept(p.departmentId);
            OaServer.Job j = s.findJob(p.jobId);
            o.i(p.departmentId).s(d == null ? "" : d.name).i(p.jobId).s(j == null ? "" : j.name);
        }
        return OaServer.OK;
    }

    /** 263: int userId (-1: self), s codes ("212001" or "219001, 219002") -> s "1,0,..." one flag per code. */
    private int authority(OaServer.Req r, OaServer.Out o) {
        OaServer.User u = s.userArg(r, r.in.i());
        String[] codes = r.in.s().split(",");
        if (u == null) return OaServer.DATA_EMPTY;
        List<String> denied = new ArrayList<>();
        for (Denied d : s.data.people.denied) if (d.userId == u.id) denied.addAll(d.codes);
        StringBuilder sb = new StringBuilder();
        for (String c : codes) sb.append(sb.length() == 0 ? "" : ",").append(denied.contains(c.trim()) ? 0 : 1);
        o.s(sb.toString());
        return OaServer.OK;
    }

    /** 264: int userId -> s icon path. */
    private int icon(OaServer.Req r, OaServer.Out o) {
        OaServer.User u = s.userArg(r, r.in.i());
        if (u == null) return OaServer.DATA_EMPTY;
        o.s(u.photoPath);
        return OaServer.OK;
    }

    /** 268: int userId (-1: self), s old, s new -> result only (1 changed, 26002 old password wrong). */
    private int changePassword(OaServer.Req r, OaServer.Out o) {
        OaServer.User u = s.userArg(r, r.in.i());
        String old = r.in.s(), neu = r.in.s();
        if (u == null) return OaServer.DATA_EMPTY;
        if (!(old.equalsIgnoreCase(u.password) || OaServer.md5(old).equalsIgnoreCase(u.password)))
            return OaServer.USER_PASSWORD_ERROR;
        u.password = OaServer.md5(neu);
        return OaServer.OK;
    }

    // ---------------------------------------------------------------- parents
    /** 22001: int flag -> int n, n x {int typeId, s typeName}. */
    private int types(OaServer.Req r, OaServer.Out o) {
        r.in.i();
        o.i(s.data.people.types.size());
        for (OaServer.Named t : s.data.people.types) o.i(t.id).s(t.name);
        return OaServer.OK;
    }

    /** 22002: int typeId (0: any), long groupId (-1: all groups of the type), int flag -> int n,
     *  n x {[long groupId if flag&2][s groupName if &4][long parentId if &8]}. Otherwise the sub-groups. */
    private int groups(OaServer.Req r, OaServer.Out o) {
        int typeId = r.in.i();
        long groupId = r.in.l();
        int flag = r.in.i();
        List<Group> list = new ArrayList<>();
        for (Group g : s.data.people.groups) {
            if (typeId > 0 && g.typeId != typeId) continue;
            if (groupId == -1 || g.parentId == groupId) list.add(g);
        }
        o.i(list.size());
        for (Group g : list) {
            if ((flag & 2) != 0) o.l(g.id);
            if ((flag & 4) != 0) o.s(g.name);
            if ((flag & 8) != 0) o.l(g.parentId);
        }
        return OaServer.OK;
    }

    /** Is group g the group id or (with subs) below it? */
    private boolean inGroup(long g, long id, boolean subs) {
        for (int depth = 0; depth < 32 && g != 0; depth++) {
            if (g == id) return true;
            if (!subs) return false;
            long parent = 0;
            for (Group x : s.data.people.groups) if (x.id == g) parent = x.parentId;
            g = parent;
        }
        return false;
    }

    /** 22003: long groupId (0: any), int typeId, int userType (-1: any), s name, s phone, int flag
     *  (bit 1: sub-groups too), int pageSize, int pageNum -> int recordCount, int n,
     *  n x {long id, s name, s phone, s phone2}. name and phone match parts. */
    private int parents(OaServer.Req r, OaServer.Out o) {
        long groupId = r.in.l();
        int typeId = r.in.i(), userType = r.in.i();
        String name = r.in.s(), phone = r.in.s();
        int flag = r.in.i(), size = r.in.i(), num = r.in.i();
        List<Parent> list = new ArrayList<>();
        for (Parent p : s.data.people.parents) {
            if (typeId > 0 && p.typeId != typeId) continue;
            if (userType != -1 && p.userType != userType) continue;
            if (groupId > 0 && !inGroup(p.groupId, groupId, (flag & 1) != 0)) continue;
            if (!name.isEmpty() && !contains(p.name, name)) continue;
            if (!phone.isEmpty() && !contains(p.phone, phone)) continue;
            list.add(p);
        }
        List<Parent> pg = OaServer.page(list, size, num);
        o.i(list.size()).i(pg.size());
        for (Parent p : pg) o.l(p.id).s(p.name).s(p.phone).s(p.phone2);
        return OaServer.OK;
    }
}
