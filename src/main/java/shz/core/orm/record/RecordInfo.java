/*
 * Pairs the OrmService with the Tnp that one record entity is written to or read from.
 * RecordService groups entities by these two fields, and equals and hashCode compare both fields
 * null-safely so that pairs can serve as map keys.
 */
package shz.core.orm.record;

import java.util.Objects;

import shz.core.orm.OrmService;
import shz.core.orm.Tnp;

public final class RecordInfo {
    public OrmService service;
    public Tnp tnp;

    static public RecordInfo of(OrmService service, Tnp tnp) {
        RecordInfo recordInfo = new RecordInfo();
        recordInfo.service = service;
        recordInfo.tnp = tnp;
        return recordInfo;
    }

    public OrmService getService() {
        return service;
    }

    public Tnp getTnp() {
        return tnp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class check keeps equality symmetric, so a subclass instance never equals a
        // plain RecordInfo.
        if (o == null || getClass() != o.getClass()) return false;

        RecordInfo that = (RecordInfo) o;

        if (!Objects.equals(service, that.service)) return false;
        return Objects.equals(tnp, that.tnp);
    }

    @Override
    public int hashCode() {
        return Objects.hash(service, tnp);
    }
}
