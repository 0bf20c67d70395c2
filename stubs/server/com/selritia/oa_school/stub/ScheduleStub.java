/* Stand-in for the OA server's schedule commands (1113-1117), part of OaServer. */
package com.selritia.oa_school.stub;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Schedules live in data.schedules (each owned by one user), their types in data.scheduleTypes,
 * seeded from the "schedules" / "scheduleTypes" keys of stubs/oa-data.json. Times are
 * "yyyy-MM-dd HH:mm:ss", so they compare as text.
 */
final class ScheduleStub {
    /** One schedule; remindTime is seconds before the start. */
    static class Schedule {
        long id;
        int userId, typeId, remindTime;
        String theme, place, note, startTime, endTime;
        boolean privacy, remind;
    }

    private final OaServer s;

    ScheduleStub(OaServer s) {
        this.s = s;
        s.register(1113, true, this::list);
        s.register(1114, true, this::get);
        s.register(1115, true, this::save);
        s.register(1116, true, this::types);
        s.register(1117, true, this::delete);
    }

    /** 1113: int pageSize, int pageNum, s startDate, s endDate ("yyyy-MM-dd", "" = open)
     *  -> int total, int n, n x {long id, s theme, s start, s end}: the user's schedules that
     *  overlap the range, earliest start first. */
    private int list(OaServer.Req r, OaServer.Out o) {
        int size = r.in.i(), num = r.in.i();
        String from = r.in.s(), to = r.in.s();
        List<Schedule> hits = new ArrayList<>();
        for (Schedule x : s.data.schedules)
            if (x.userId == r.session.user.id && (from.isEmpty() || x.endTime.compareTo(from) >= 0)
                    && (to.isEmpty() || x.startTime.compareTo(to + " 23:59:59") <= 0))
                hits.add(x);
        hits.sort(Comparator.comparing(x -> x.startTime));
        List<Schedule> page = OaServer.page(hits, size, num);
        o.i(hits.size()).i(page.size());
        for (Schedule x : page) o.l(x.id).s(x.theme).s(x.startTime).s(x.endTime);
        return OaServer.OK;
    }

    /** 1114: long id -> s theme, s place, s note, s start, s end, int typeId, s typeName,
     *  bool privacy, bool remind, int remindTime (501 if the user has no such schedule). */
    private int get(OaServer.Req r, OaServer.Out o) {
        Schedule x = own(r, r.in.l());
        if (x == null) return OaServer.DATA_EMPTY;
        o.s(x.theme).s(x.place).s(x.note).s(x.startTime).s(x.endTime).i(x.typeId)
                .s(OaServer.name(s.data.scheduleTypes, x.typeId)).b(x.privacy).b(x.remind).i(x.remindTime);
        return OaServer.OK;
    }

    /** 1115: long id (0 = new), s theme, s place, s note, s start, s end, int typeId,
     *  bool privacy, bool remind, int remindTime -> bool saved. */
    private int save(OaServer.Req r, OaServer.Out o) {
        long id = r.in.l();
        Schedule x = id == 0 ? new Schedule() : own(r, id);
        if (x == null) {
            o.b(false);
            return OaServer.OK;
        }
        x.theme = r.in.s();
        x.place = r.in.s();
        x.note = r.in.s();
        x.startTime = r.in.s();
        x.endTime = r.in.s();
        x.typeId = r.in.i();
        x.privacy = r.in.bool();
        x.remind = r.in.bool();
        x.remindTime = r.in.i();
        if (id == 0) {
            x.userId = r.session.user.id;
            for (Schedule y : s.data.schedules) x.id = Math.max(x.id, y.id);
            x.id++;
            s.data.schedules.add(x);
        }
        o.b(true);
        return OaServer.OK;
    }

    /** 1116: -> int n, n x {int id, s name}. */
    private int types(OaServer.Req r, OaServer.Out o) {
        o.i(s.data.scheduleTypes.size());
        for (OaServer.Named t : s.data.scheduleTypes) o.i(t.id).s(t.name);
        return OaServer.OK;
    }

    /** 1117: long id -> bool deleted. */
    private int delete(OaServer.Req r, OaServer.Out o) {
        o.b(s.data.schedules.remove(own(r, r.in.l())));
        return OaServer.OK;
    }

    private Schedule own(OaServer.Req r, long id) {
        for (Schedule x : s.data.schedules)
            if (x.id == id && x.userId == r.session.user.id) return x;
        return null;
    }
}
