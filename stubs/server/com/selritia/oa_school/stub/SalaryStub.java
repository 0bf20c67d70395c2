/* Stand-in for the OA server's salary command (2142), on OaServer's data. */
package com.selritia.oa_school.stub;

import java.util.ArrayList;
import java.util.List;

/** Monthly salaries from the "salaries" key of oa-data.json; each user sees only their own, newest first. */
class SalaryStub {
    static class Salary { int userId; String putOutTime; List<Item> items = new ArrayList<>(); }
    static class Item { String name, value; }

    private final OaServer s;

    SalaryStub(OaServer s) {
        this.s = s;
        if (s.data.salaries == null) s.data.salaries = new ArrayList<>();
        s.register(2142, true, this::list2);
    }

    /** 2142: int pageSize, int pageNum -> int recordCount, int n, n x {long userId, s putOutTime,
     *  int k, k x {s name, s value}}. */
    private int list2(OaServer.Req r, OaServer.Out o) {
        int size = r.in.i(), num = r.in.i();
        List<Salary> mine = new ArrayList<>();
        for (Salary x : s.data.salaries) if (x.userId == r.session.user.id) mine.add(x);
        mine.sort((a, b) -> b.putOutTime.compareTo(a.putOutTime));
        List<Salary> p = OaServer.page(mine, size, num);
        o.i(mine.size()).i(p.size());
        for (Salary x : p) {
            o.l(x.userId).s(x.putOutTime).i(x.items.size());
            for (Item i : x.items) o.s(i.name).s(i.value);
        }
        return OaServer.OK;
    }
}
