/*
 * Builds a big-endian header of seven words: packed identifier and sequence words, the packet
 * size, a seconds count since a fixed epoch, a type word and two caller-supplied words. The full
 * constructor packs its arguments into bit fields and then calls init. The no-argument constructor
 * leaves every field at zero. It logs failures of init as fatal and does not rethrow them.
 */
package space.sdk.core.struts;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.joda.time.DateTime;
import org.joda.time.Seconds;

import space.sdk.core.SpaceSDK;
import space.sdk.core.entities.strut.ByteOrder;
import space.sdk.core.entities.strut.Strut;
import space.sdk.core.entities.strut.StrutElement;
import space.sdk.core.entities.strut.StrutInterface;
import space.sdk.core.service.LogServiceOld;

@Strut(byteOrder = ByteOrder.BIG)
public class CCSDSHeaderStrut extends StrutInterface<CCSDSHeaderStrut> {

    @StrutElement
    public short w1 = 0;


    @StrutElement
    public short w2 = 0;


    @StrutElement
    public short packetSize = 0;


    @StrutElement
    public int time = 0;

    @StrutElement
    public short w6 = 0;

    @StrutElement
    public short word7 = 0;

    @StrutElement
    public short word8 = 0;

    /**
     * Field initializers run before either constructor body, so the logger is ready for the catch
     * block below.
     */
    private LogServiceOld ls = SpaceSDK.getInstance().getInjector().getInstance(LogServiceOld.class);

    public CCSDSHeaderStrut(int apid, int packetSeqCount, short packetLength, int packetType, short word7, short word8) throws Exception {
        // ORing sets bits 11 and 12 over the apid. For example, apid 5 becomes 0x1805.
        w1 = (short) (apid | 0x1800);
        // Sets the top two bits. For example, count 7 becomes 0xC007, which is negative (-16377)
        // as a Java short.
        w2 = (short) (packetSeqCount | 0b1100000000000000);
        packetSize = packetLength;
        // seconds elapsed since 1980-01-06
        DateTime baseTime = new DateTime();
        // Midnight in the default time zone, so the count depends on the zone the JVM runs in.
        baseTime = baseTime.withYear(1980).withDayOfMonth(6).withMonthOfYear(1).withTimeAtStartOfDay();
        DateTime now = DateTime.now();
        // The arguments are in the order (now, base), so the result is negative. Math.abs on the
        // next line turns it into a positive count.
        Seconds diff = Seconds.secondsBetween(now, baseTime);
        this.time = Math.abs(diff.getSeconds());
        // For example, packetType 1 gives 0x61.
        w6 = (short) (0x60 | packetType);
        this.word7 = word7;
        this.word8 = word8;
        // init runs last, after every field has been assigned.
        init();
    }


    public CCSDSHeaderStrut() {
        try {
            init();
        } catch (Exception e) {
            ls.fatal(ExceptionUtils.getStackTrace(e));
            e.printStackTrace();
        }
    }

    public short getPacketSize() {
        return packetSize;
    }

    public void setPacketSize(short packetSize) {
        this.packetSize = packetSize;
    }

}
