/* Stand-in for the OA server's member (会员管理) commands (22501-22505), on OaServer's data. */
package com.selritia.oa_school.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Towns, organics (by category), the sex and political-status names (by the app's spinner position)
 * and the member units from the "huiyuan" key of oa-data.json. 22503 adds a member (id 0) or
 * changes one (its id), recording who did it and when.
 */
class HuiyuanStub {
    static class Seed {
        List<Place> towns = new ArrayList<>(), organics = new ArrayList<>();
        List<String> sexes = new ArrayList<>(), politics = new ArrayList<>();
        List<Member> members = new ArrayList<>();
    }
    static class Place { long id; String name, category; }
    static class Member {
        long id, organicId, townId;
        int zhengzhiType, sexType;
        boolean needPay;
        String danwei, cardNo, worker, zhucehao, danganhao, zhuceziben, expDate, buildDate, homephone, telphone,
                chuanzhen, place, regDate, idCard, workArea, note, payAmount, workStatus = "正常", payDate = "",
                addTime = "", adder = "", updateTime = "", updater = "", checkStatus = "未年检";
    }

    private final OaServer s;
    private final Seed d;

    HuiyuanStub(OaServer s) {
        this.s = s;
        if (s.data.huiyuan == null) s.data.huiyuan = new Seed();
        d = s.data.huiyuan;
        s.register(22501, true, this::list);
        s.register(22502, true, this::detail);
        s.register(22503, true, this::save);
        s.register(22504, true, (r, o) -> { r.in.i(); return places(o, d.towns, null); });
        s.register(22505, true, (r, o) -> { String c = r.in.s(); r.in.i(); return places(o, d.organics, c); });
    }

    private Member find(long id) { for (Member m : d.members) if (m.id == id) return m; return null; }

    private static String name(List<Place> list, long id) {
        for (Place p : list) if (p.id == id) return p.name;
        return "";
    }

    private static String at(List<String> list, int i) { return i >= 0 && i < list.size() ? list.get(i) : ""; }

    /** 22501: int pageSize, int pageNum, s danwei, s zhucehao, int flag -> int recordCount, int n,
     *  n x fields by flag bit: 1 long id, 2 s danwei, 4 s cardNo, 8 s worker, 16 s zhucehao, 32 s telphone.
     *  danwei and zhucehao match as parts (empty = any). */
    private int list(OaServer.Req r, OaServer.Out o) {
        int size = r.in.i(), num = r.in.i();
        String danwei = r.in.s(), zhucehao = r.in.s();
        int f = r.in.i();
        List<Member> hits = new ArrayList<>();
        for (Member m : d.members) if (m.danwei.contains(danwei) && m.zhucehao.contains(zhucehao)) hits.add(m);
        List<Member> p = OaServer.page(hits, size, num);
        o.i(hits.size()).i(p.size());
        for (Member m : p) {
            if ((f & 1) != 0) o.l(m.id);
            if ((f & 2) != 0) o.s(m.danwei);
            if ((f & 4) != 0) o.s(m.cardNo);
            if ((f & 8) != 0) o.s(m.worker);
            if ((f & 16) != 0) o.s(m.zhucehao);
            if ((f & 32) != 0) o.s(m.telphone);
        }
        return OaServer.OK;
    }

    /** 22502: long id -> 27 strings (HuiyuanCommand.getDetail order). */
    private int detail(OaServer.Req r, OaServer.Out o) {
        Member m = find(r.in.l());
        if (m == null) return OaServer.DATA_EMPTY;
        o.s(m.danwei).s(m.cardNo).s(m.worker).s(m.zhucehao).s(m.zhuceziben).s(m.regDate).s(m.danganhao)
                .s(m.homephone).s(m.telphone).s(name(d.organics, m.organicId)).s(m.workStatus).s(m.chuanzhen)
                .s(name(d.towns, m.townId)).s(at(d.sexes, m.sexType)).s(at(d.politics, m.zhengzhiType))
                .s(m.buildDate).s(m.idCard).s(m.payDate).s(m.expDate).s(m.addTime).s(m.adder).s(m.updateTime)
                .s(m.updater).s(m.place).s(m.checkStatus).s(m.workArea).s(m.note);
        return OaServer.OK;
    }

    /** 22503: long id (0 = new), s danwei, cardNo, worker, zhucehao, danganhao, zhuceziben, expDate,
     *  buildDate, long organicId, long townId, s homephone, telphone, chuanzhen, int zhengzhiType, s place,
     *  regDate, int sexType, s idCard, workArea, note, payAmount, bool needPay -> long id
     *  (-1 without a unit name or for an unknown id). */
    private int save(OaServer.Req r, OaServer.Out o) {
        long id = r.in.l();
        Member m = new Member();
        m.danwei = r.in.s(); m.cardNo = r.in.s(); m.worker = r.in.s(); m.zhucehao = r.in.s();
        m.danganhao = r.in.s(); m.zhuceziben = r.in.s(); m.expDate = r.in.s(); m.buildDate = r.in.s();
        m.organicId = r.in.l(); m.townId = r.in.l();
        m.homephone = r.in.s(); m.telphone = r.in.s(); m.chuanzhen = r.in.s();
        m.zhengzhiType = r.in.i();
        m.place = r.in.s(); m.regDate = r.in.s();
        m.sexType = r.in.i();
        m.idCard = r.in.s(); m.workArea = r.in.s(); m.note = r.in.s(); m.payAmount = r.in.s();
        m.needPay = r.in.bool();
        Member old = id == 0 ? null : find(id);
        if (m.danwei.isEmpty() || (id != 0 && old == null)) { o.l(-1); return OaServer.OK; }
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        if (old == null) {
            long max = 0;
            for (Member x : d.members) max = Math.max(max, x.id);
            m.id = max + 1;
            m.addTime = now;
            m.adder = r.session.user.name;
            d.members.add(m);
        } else {
            m.id = id;
            m.addTime = old.addTime; m.adder = old.adder; m.workStatus = old.workStatus;
            m.checkStatus = old.checkStatus; m.payDate = old.payDate;
            m.updateTime = now;
            m.updater = r.session.user.name;
            d.members.set(d.members.indexOf(old), m);
        }
        if (!m.needPay && m.payDate.isEmpty()) m.payDate = now.substring(0, 10);
        o.l(m.id);
        return OaServer.OK;
    }

    /** 22504 towns (int 3) / 22505 organics (s category, int 3) -> int n, n x {long id, s name}. */
    private static int places(OaServer.Out o, List<Place> list, String category) {
        List<Place> hits = new ArrayList<>();
        for (Place p : list) if (category == null || category.equals(p.category)) hits.add(p);
        o.i(hits.size());
        for (Place p : hits) o.l(p.id).s(p.name);
        return OaServer.OK;
    }
}
