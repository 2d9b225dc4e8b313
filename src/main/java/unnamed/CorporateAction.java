/*
 * Record of one corporate event at a time, with integer split, dividend, earnings and cash bonus
 * ratio figures.
 */
package unnamed;

import java.util.Date;

public class CorporateAction {
    public long time;
    public int split;
    public int dividend;
    public int earnings;
    public int cashBonusRatio;
    
    /**
     * Builds a new instance and copies all five fields, without going through Object.clone.
     */
    public final Object clone() {
    	CorporateAction action = new CorporateAction();
    	action.time = this.time;
    	action.split = this.split;
    	action.dividend = this.dividend;
    	action.earnings = this.earnings;
    	action.cashBonusRatio = this.cashBonusRatio;
    	return action;
    }
    
    /**
     * The time is formatted through Date, so the text follows the default time zone.
     */
    public final String toString() {
        return new StringBuffer()
            .append("date=").append(new Date(time))
            .append(" split=").append(split)
            .append(" div=").append(dividend)
            .append(" earn=").append(earnings)
            .append(" ccbn=").append(cashBonusRatio)
            .toString();
    }
}
