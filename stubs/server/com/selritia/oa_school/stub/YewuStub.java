/* Stand-in for the OA server's business (业务管理) commands (22601-22607), on OaServer's data. */
package com.selritia.oa_school.stub;

import java.util.ArrayList;
import java.util.List;

/**
 * Work places and business cases from the "yewu" key of oa-data.json. A case moves through its
 * states one step at a time: 0 申请 -> start (22604) -> 1 办理中 -> finish (22605) -> 2 待签收 ->
 * end (22606) -> 3 已完成; a step asked of a case in another state fails.
 */
class YewuStub {
    static final int PENDING = 0, SEARCH = 1; // 22601 request types (YewuActivity)
    static final String[] STATES = {"申请", "办理中", "待签收", "已完成"};

    static class Seed {
        List<Place> places = new ArrayList<>();
        List<Case> cases = new ArrayList<>();
    }
    static class Place { long id; String name, phone; }
    static class Case {
        long id, daibanId;
        int jingbanrenId, dealerId, fazhengrenId, statusType;
        String dealId, dealDate, customer, preDate, phone, dealItems, changeItem, otherItem, ziliao, dealPay,
                daibanPhone, note, qianshouren = "", qianshouPhone = "", qianshouDate = "";
    }

    private final OaServer s;
    private final Seed d;

    YewuStub(OaServer s) {
        this.s = s;
        if (s.data.yewu == null) s.data.yewu = new Seed();
        d = s.data.yewu;
        s.register(22601, true, this::list);
        s.register(22602, true, this::detail);
        s.register(22603, true, this::create);
        s.register(22604, true, (r, o) -> step(r, o, 0));
        s.register(22605, true, (r, o) -> step(r, o, 1));
        s.register(22606, true, (r, o) -> step(r, o, 2));
        s.register(22607, true, this::places);
    }

    private Case find(long id) { for (Case c : d.cases) if (c.id == id) return c; return null; }

    private String place(long id) { for (Place p : d.places) if (p.id == id) return p.name; return ""; }

    private String user(int id) {
        OaServer.User u = id <= 0 ? null : s.userArg(null, id);
        return u == null ? "" : u.name;
    }

    private static double pay(String s) {
        try { return Double.parseDouble(s); } catch (RuntimeException e) { return 0; }
    }

    /** 22601: int pageSize, int pageNum, int requestType (0 not finished, 1 all), s customer, s phone,
     *  int flag -> int recordCount, int n, n x fields by flag bit: 1 long id, 2 s dealId, 4 s customer,
     *  8 s dealer, 0x10 s phone, 0x20 s dealDate, 0x40 double pay, 0x80 s work place, 0x100 s status.
     *  customer and phone match as parts (empty = any); newest first. */
    private int list(OaServer.Req r, OaServer.Out o) {
        int size = r.in.i(), num = r.in.i(), type = r.in.i();
        String customer = r.in.s(), phone = r.in.s();
        int f = r.in.i();
        List<Case> hits = new ArrayList<>();
        for (int i = d.cases.size() - 1; i >= 0; i--) {
            Case c = d.cases.get(i);
            if ((type == PENDING ? c.statusType < 3 : true) && c.customer.contains(customer) && c.phone.contains(phone))
                hits.add(c);
        }
        List<Case> p = OaServer.page(hits, size, num);
        o.i(hits.size()).i(p.size());
        for (Case c : p) {
            if ((f & 1) != 0) o.l(c.id);
            if ((f & 2) != 0) o.s(c.dealId);
            if ((f & 4) != 0) o.s(c.customer);
            if ((f & 8) != 0) o.s(user(c.dealerId));
            if ((f & 0x10) != 0) o.s(c.phone);
            if ((f & 0x20) != 0) o.s(c.dealDate);
            if ((f & 0x40) != 0) o.l(Double.doubleToLongBits(pay(c.dealPay))); // 8-byte little-endian double
            if ((f & 0x80) != 0) o.s(place(c.daibanId));
            if ((f & 0x100) != 0) o.s(STATES[c.statusType]);
        }
        return OaServer.OK;
    }

    /** 22602: long id -> s dealDate, customer, preDate, phone, dealItems, changeItem, otherItem, ziliao,
     *  dealPay, work place, place phone, dealId, dealer, jingbanren, note, fazhengren, qianshouren,
     *  qianshouPhone, qianshouDate, int statusType. */
    private int detail(OaServer.Req r, OaServer.Out o) {
        Case c = find(r.in.l());
        if (c == null) return OaServer.DATA_EMPTY;
        o.s(c.dealDate).s(c.customer).s(c.preDate).s(c.phone).s(c.dealItems).s(c.changeItem).s(c.otherItem)
                .s(c.ziliao).s(c.dealPay).s(place(c.daibanId)).s(c.daibanPhone).s(c.dealId).s(user(c.dealerId))
                .s(user(c.jingbanrenId)).s(c.note).s(user(c.fazhengrenId)).s(c.qianshouren).s(c.qianshouPhone)
                .s(c.qianshouDate).i(c.statusType);
        return OaServer.OK;
    }

    /** 22603: long id(0), s dealDate, customer, preDate, phone, dealItems, changeItem, otherItem, ziliao,
     *  dealPay, long workPlaceId, s placePhone, int jingbanrenId, s note -> long id (-1 without a customer). */
    private int create(OaServer.Req r, OaServer.Out o) {
        Case c = new Case();
        r.in.l();
        c.dealDate = r.in.s(); c.customer = r.in.s(); c.preDate = r.in.s(); c.phone = r.in.s();
        c.dealItems = r.in.s(); c.changeItem = r.in.s(); c.otherItem = r.in.s(); c.ziliao = r.in.s();
        c.dealPay = r.in.s();
        c.daibanId = r.in.l();
        c.daibanPhone = r.in.s();
        c.jingbanrenId = r.in.i();
        c.note = r.in.s();
        if (c.customer.isEmpty()) { o.l(-1); return OaServer.OK; }
        long max = 0;
        for (Case x : d.cases) max = Math.max(max, x.id);
        c.id = max + 1;
        c.dealId = String.format("YW%05d", c.id);
        d.cases.add(c);
        o.l(c.id);
        return OaServer.OK;
    }

    /** 22604 start (long id, s note), 22605 finish (long id, int fazhengrenId), 22606 end (long id,
     *  s qianshouren, s qianshouPhone, s qianshouDate) -> bool; only from the state before it. */
    private int step(OaServer.Req r, OaServer.Out o, int from) {
        Case c = find(r.in.l());
        boolean ok = c != null && c.statusType == from;
        if (from == 0) {
            String note = r.in.s();
            if (ok) { c.dealerId = r.session.user.id; if (!note.isEmpty()) c.note = note; }
        } else if (from == 1) {
            int who = r.in.i();
            if (ok) c.fazhengrenId = who;
        } else {
            String name = r.in.s(), phone = r.in.s(), date = r.in.s();
            ok = ok && !name.isEmpty();
            if (ok) { c.qianshouren = name; c.qianshouPhone = phone; c.qianshouDate = date; }
        }
        if (ok) c.statusType++;
        o.b(ok);
        return OaServer.OK;
    }

    /** 22607: int 7 -> int n, n x {long id, s name, s phone}. */
    private int places(OaServer.Req r, OaServer.Out o) {
        r.in.i();
        o.i(d.places.size());
        for (Place p : d.places) o.l(p.id).s(p.name).s(p.phone);
        return OaServer.OK;
    }
}
