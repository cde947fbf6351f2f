/*
 * Builds fixed tables of tooltip texts and popup placements for seven bills, with up to four
 * hotspots per bill, and answers lookups by bill row and hotspot index. The constructor fills both
 * tables once, and the two accessors only read them, so an instance is ready as soon as it is
 * created. A text and its placement share the same row and column, so callers pass the same pair
 * of indexes to both methods.
 */
package com.garlerel.cyoc.utils;

import android.view.Gravity;

/**
 * Holds the text and position of the secondary popups that explain
 * specific features of each bill
 */
public class HotspotTooltipUtil {
    /**
     * Rows are bills in the order of the constructor's marker comments (1, 2, 5, 10, 20, 50 and
     * 100 as rows 0 to 6), and columns are hotspots. Only row 6 fills column 3; in rows 0 to 5
     * that slot stays null.
     */
    protected String [][] tooltipArray;
    /**
     * Holds android.view.Gravity constants boxed as Integer, so unfilled slots are null rather
     * than 0.
     */
    protected Integer [][] tooltipPosition; // These arrays are parallel indexes

    public HotspotTooltipUtil() {
        // Every row gets four columns because the 100 row needs four hotspots, while the other
        // rows use three. Adding a hotspot to a bill means filling the same cell in both arrays.
        tooltipArray = new String [7][4];
        tooltipPosition = new Integer[7][4];

        //1
        tooltipArray[0][0] = "Bills have tiny red and blue fibers that are embedded inside the bill.";
        tooltipArray[0][1] = "Each Federal Reserve District is identified with a number and corresponding letter. " +
                "The 4 and D on this bill indicate that it was issued by the Cleveland Fed in District 4.";
        tooltipArray[0][2] = "Money is printed on high-quality paper made of 75% cotton and 25% linen.";
        //2
        tooltipArray[1][0] = "The paper has distinct chemical properties that make the ink in anti-counterfeit " +
                "pens appear brown or yellow versus black.";
        tooltipArray[1][1] = "Serial numbers serve as unique identifiers. They help law enforcement identify " +
                "counterfeit notes and help the Bureau of Engraving and Printing track quality standards.";
        tooltipArray[1][2] = "Magnetic ink is one type of ink used in printing currency. This ink allows bill changers " +
                "and vending machines to detect the value of a note.";
        //5
        tooltipArray[2][0] = "Small yellow 05s are printed to the left of the portrait.";
        tooltipArray[2][1] = "The words E PLURIBUS UNUM appear at the top of the shield within the Great Seal in small print.";
        tooltipArray[2][2] = "The word USA is repeated in between the columns of the shield.";
        //10
        tooltipArray[3][0] = "The words THE UNITED STATES OF AMERICA and TEN DOLLARS can be found vertically inside " +
                "the left and right borders of the bill.";
        tooltipArray[3][1] = "The word USA and the numeral 10 can be found repeated beneath the large printed torch " +
                "as microprinted text.";
        tooltipArray[3][2] = "A faint image of Treasury Secretary Alexander Hamilton to the right of his large portrait " +
                "can be seen when held up to light.";
        //20
        tooltipArray[4][0] = "The large blue eagle to the left of President Andrew Jackson's portrait is representative " +
                "of those drawn and sculpted during his lifetime.";
        tooltipArray[4][1] = "The larger portrait on newer bills can incorporate more detail, making it easier to " +
                "recognize and more difficult to counterfeit.";
        tooltipArray[4][2] = "The number 20 in the lower right corner changes color from copper to green.";
        //50
        tooltipArray[5][0] = "The words FIFTY, USA and the number 50 are microprinted in two of the blue stars to the "+
                "left of the portrait.";
        tooltipArray[5][1] = "The intaglio printing technique gives money its unique look and raised texture " +
                "that is difficult to recreate.";
        tooltipArray[5][2] = "The word FIFTY is repeated within both side borders of the bill in very small print.";
        //100
        tooltipArray[6][0] = "These $100 notes are printed in Washington, D.C., and Fort Worth, Texas. The $100 " +
                "notes printed in Fort Worth, have a small F.W. in the top left corner on the front of the note to the right " +
                "of the numeral 100. If the note does not have an F.W., it was printed in Washington, D.C.";
        tooltipArray[6][1] = "The blue 3-D security ribbon contains microprinted bells and 100s that shift from side to " +
                "side or up and down when the bill is tilted in a given direction.  The ribbon is woven into the paper, not printed on it.";
        tooltipArray[6][2] = "Phrases from the Declaration of Independence and the quill the Founding Fathers used to sign " +
                "the historic document are at the right of Franklin\u2019s portrait.";
        // This is the only entry at hotspot index 3, and only row 6 has it.
        tooltipArray[6][3] = "Inside the copper-colored inkwell is a color-shifting bell that changes from copper to " +
                "green when the bill is tilted.";

        //Position of each popup TextView in each row, parallel arrays
        tooltipPosition[0][0] = Gravity.TOP;//1
        tooltipPosition[0][1] = Gravity.END;
        tooltipPosition[0][2] = Gravity.TOP;
        tooltipPosition[1][0] = Gravity.TOP;//2
        tooltipPosition[1][1] = Gravity.BOTTOM;
        tooltipPosition[1][2] = Gravity.START;
        tooltipPosition[2][0] = Gravity.END;//5
        tooltipPosition[2][1] = Gravity.TOP;
        tooltipPosition[2][2] = Gravity.BOTTOM;
        tooltipPosition[3][0] = Gravity.END;//10
        tooltipPosition[3][1] = Gravity.TOP;
        tooltipPosition[3][2] = Gravity.BOTTOM;
        tooltipPosition[4][0] = Gravity.END;//20
        tooltipPosition[4][1] = Gravity.TOP;
        tooltipPosition[4][2] = Gravity.TOP;
        tooltipPosition[5][0] = Gravity.TOP;//50
        tooltipPosition[5][1] = Gravity.TOP;
        tooltipPosition[5][2] = Gravity.START;
        tooltipPosition[6][0] = Gravity.END;//100
        tooltipPosition[6][1] = Gravity.BOTTOM;
        tooltipPosition[6][2] = Gravity.TOP;
        tooltipPosition[6][3] = Gravity.TOP;
    }

        /**
         * Reads the cell directly, with no bounds check. For example, tooltipText(6, 3) gives the
         * inkwell sentence, while tooltipText(0, 3) returns null because rows 0 to 5 have no
         * fourth entry. A row outside 0 to 6 or a hotspot outside 0 to 3 throws
         * ArrayIndexOutOfBoundsException.
         */
        public String tooltipText(int denomination, int hotspot){
                return this.tooltipArray[denomination][hotspot];
        }

        /**
         * Unboxes the stored Integer to int, so an unfilled slot such as (0, 3) throws
         * NullPointerException instead of returning a value. Valid index pairs are the same as for
         * tooltipText.
         */
        public int tooltipPosition(int denomination, int hotspot){
                return this.tooltipPosition[denomination][hotspot];
        }


}
