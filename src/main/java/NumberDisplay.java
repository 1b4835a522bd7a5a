/*
 * Draws a non-negative integer as a row of digit images, using digits[d] for each decimal digit d.
 * setValueAt stores the value and position, and draw renders them later using the alignment and
 * anchor set in the constructor. draw has a separate branch for each digit count and takes digit k
 * as value % 10^(k+1) / 10^k. A value with more digits than its alignment's branches cover draws
 * nothing.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class NumberDisplay {
    /**
     * Images for digits 0 to 9 at indices 0 to 9.
     */
    public Image[] digits;
    /**
     * Must be 0 or more, because a negative value passes the first < 10 test and would index
     * digits below 0.
     */
    private int value;
    /**
     * The reference point depends on align: it is the right edge of the ones digit, the left edge
     * of the leading digit, or the centre of one chosen digit.
     */
    private int x;
    private int y;
    /**
     * Step between digit positions; it is taken from a single image, so digits of other widths
     * would overlap or leave gaps.
     */
    private int digitWidth;
    /**
     * Horizontal Graphics anchor; it selects the draw branch and is ORed with anchor in every
     * drawImage call.
     */
    private int align;
    /**
     * Vertical anchor; TOP puts y at the digits' upper edge.
     */
    private int anchor;

    /**
     * digits needs at least three entries here and ten for draw to show every digit.
     */
    public NumberDisplay(Image[] digits) {
        this.digits = digits;
        this.digitWidth = digits[2].getWidth();
        // Right alignment with a top anchor makes x the number's right edge and y its top.
        this.align = Graphics.RIGHT;
        this.anchor = Graphics.TOP;
    }

    /**
     * Only stores the values; nothing appears until the next draw call.
     */
    public final void setValueAt(int value, int x, int y) {
        this.value = value;
        this.x = x;
        this.y = y;
    }

    /**
     * Each branch checks digit counts from smallest upward, so a value matches at most one branch
     * and returns; values of 10000 or more under LEFT, or 1000000000 or more under RIGHT and
     * HCENTER, fall through and draw nothing.
     */
    public final void draw(Graphics g) {
        // digits is public and can be set to null after construction; draw then does nothing.
        if (this.digits == null) {
            return;
        }
        // Left alignment puts the leading digit at x, and each later digit is one digitWidth
        // further right.
        if (this.align == Graphics.LEFT) {
            // A single digit is drawn at x directly.
            if (this.value < 10) {
                g.drawImage(this.digits[this.value], this.x, this.y, this.align | this.anchor);
                return;
            }
            if (this.value < 100) {
                // Two digits: 47 draws 4 at x and 7 at x+digitWidth.
                g.drawImage(this.digits[this.value / 10], this.x, this.y, this.align | this.anchor);
                g.drawImage(this.digits[this.value % 10], this.x + this.digitWidth, this.y, this.align | this.anchor);
                return;
            }
            if (this.value < 1000) {
                // Three digits: 305 gives 305/100 = 3, 305%100/10 = 0 and 305%10 = 5.
                g.drawImage(this.digits[this.value / 100], this.x, this.y, this.align | this.anchor);
                g.drawImage(this.digits[this.value % 100 / 10], this.x + this.digitWidth, this.y, this.align | this.anchor);
                g.drawImage(this.digits[this.value % 10], this.x + 2 * this.digitWidth, this.y, this.align | this.anchor);
                return;
            }
            if (this.value < 10000) {
                // Four digits: 6831 gives 6, 8, 3 and 1 from /1000, %1000/100, %100/10 and %10.
                g.drawImage(this.digits[this.value / 1000], this.x, this.y, this.align | this.anchor);
                g.drawImage(this.digits[this.value % 1000 / 100], this.x + this.digitWidth, this.y, this.align | this.anchor);
                g.drawImage(this.digits[this.value % 100 / 10], this.x + 2 * this.digitWidth, this.y, this.align | this.anchor);
                g.drawImage(this.digits[this.value % 10], this.x + 3 * this.digitWidth, this.y, this.align | this.anchor);
                return;
            }
        } else if (this.align == Graphics.RIGHT) {
            // Right alignment puts the ones digit at x and each higher digit one digitWidth
            // further left, so longer numbers grow leftward from a fixed right edge.
            if (this.value < 10) {
                g.drawImage(this.digits[this.value], this.x, this.y, this.align | this.anchor);
                return;
            }
            if (this.value < 100) {
                // Digits are drawn ones first; with 58, x 200 and width 10, the 8 is
                // right-anchored at 200 and the 5 at 190.
                g.drawImage(this.digits[this.value % 10], this.x, this.y, this.align | this.anchor);
                g.drawImage(this.digits[this.value / 10], this.x - this.digitWidth, this.y, this.align | this.anchor);
                return;
            }
            if (this.value < 1000) {
                // With 407, x 200 and width 10, the 7 goes at 200, the 0 at 190 and the 4 at 180,
                // covering pixels 170 to 200.
                g.drawImage(this.digits[this.value % 10], this.x, this.y, this.align | this.anchor);
                g.drawImage(this.digits[this.value % 100 / 10], this.x - this.digitWidth, this.y, this.align | this.anchor);
                g.drawImage(this.digits[this.value / 100], this.x - 2 * this.digitWidth, this.y, this.align | this.anchor);
                return;
            }
            if (this.value < 10000) {
                // Four digits reach x - 3*digitWidth; the thousands digit is value / 1000, so any
                // value from 9000 to 9999 gives 9.
                g.drawImage(this.digits[this.value % 10], this.x, this.y, this.align | this.anchor);
                g.drawImage(this.digits[this.value % 100 / 10], this.x - this.digitWidth, this.y, this.align | this.anchor);
                g.drawImage(this.digits[this.value % 1000 / 100], this.x - 2 * this.digitWidth, this.y, this.align | this.anchor);
                g.drawImage(this.digits[this.value / 1000], this.x - 3 * this.digitWidth, this.y, this.align | this.anchor);
                return;
            }
            if (this.value < 100000) {
                // Five digits: the top digit is value / 10000 and % 10000 / 1000 picks the
                // thousands, so 52719 gives 5 and then 2.
                g.drawImage(this.digits[this.value % 10], this.x, this.y, this.align | this.anchor);
                g.drawImage(this.digits[this.value % 100 / 10], this.x - this.digitWidth, this.y, this.align | this.anchor);
                g.drawImage(this.digits[this.value % 1000 / 100], this.x - 2 * this.digitWidth, this.y, this.align | this.anchor);
                g.drawImage(this.digits[this.value % 10000 / 1000], this.x - 3 * this.digitWidth, this.y, this.align | this.anchor);
                g.drawImage(this.digits[this.value / 10000], this.x - 4 * this.digitWidth, this.y, this.align | this.anchor);
                return;
            }
            if (this.value < 1000000) {
                // Six digits span six widths left of x; 123456 with width 8 puts the 6 at x and
                // the 1 at x-40.
                g.drawImage(this.digits[this.value % 10], this.x, this.y, this.align | this.anchor);
                g.drawImage(this.digits[this.value % 100 / 10], this.x - this.digitWidth, this.y, this.align | this.anchor);
                g.drawImage(this.digits[this.value % 1000 / 100], this.x - 2 * this.digitWidth, this.y, this.align | this.anchor);
                g.drawImage(this.digits[this.value % 10000 / 1000], this.x - 3 * this.digitWidth, this.y, this.align | this.anchor);
                g.drawImage(this.digits[this.value % 100000 / 10000], this.x - 4 * this.digitWidth, this.y, this.align | this.anchor);
                g.drawImage(this.digits[this.value / 100000], this.x - 5 * this.digitWidth, this.y, this.align | this.anchor);
                return;
            }
            if (this.value < 10000000) {
                // Seven digits: 1000000 draws a 0 at x and continues up to a 1 at x -
                // 6*digitWidth.
                g.drawImage(this.digits[this.value % 10], this.x, this.y, this.align | this.anchor);
                g.drawImage(this.digits[this.value % 100 / 10], this.x - this.digitWidth, this.y, this.align | this.anchor);
                g.drawImage(this.digits[this.value % 1000 / 100], this.x - 2 * this.digitWidth, this.y, this.align | this.anchor);
                g.drawImage(this.digits[this.value % 10000 / 1000], this.x - 3 * this.digitWidth, this.y, this.align | this.anchor);
                g.drawImage(this.digits[this.value % 100000 / 10000], this.x - 4 * this.digitWidth, this.y, this.align | this.anchor);
                g.drawImage(this.digits[this.value % 1000000 / 100000], this.x - 5 * this.digitWidth, this.y, this.align | this.anchor);
                g.drawImage(this.digits[this.value / 1000000], this.x - 6 * this.digitWidth, this.y, this.align | this.anchor);
                return;
            }
            if (this.value < 100000000) {
                // Eight digits, each taken as value % 10^(k+1) / 10^k, with k running from 0 at x
                // to 7 at x - 7*digitWidth.
                g.drawImage(this.digits[this.value % 10], this.x, this.y, this.align | this.anchor);
                g.drawImage(this.digits[this.value % 100 / 10], this.x - this.digitWidth, this.y, this.align | this.anchor);
                g.drawImage(this.digits[this.value % 1000 / 100], this.x - 2 * this.digitWidth, this.y, this.align | this.anchor);
                g.drawImage(this.digits[this.value % 10000 / 1000], this.x - 3 * this.digitWidth, this.y, this.align | this.anchor);
                g.drawImage(this.digits[this.value % 100000 / 10000], this.x - 4 * this.digitWidth, this.y, this.align | this.anchor);
                g.drawImage(this.digits[this.value % 1000000 / 100000], this.x - 5 * this.digitWidth, this.y, this.align | this.anchor);
                g.drawImage(this.digits[this.value % 10000000 / 1000000], this.x - 6 * this.digitWidth, this.y, this.align | this.anchor);
                g.drawImage(this.digits[this.value / 10000000], this.x - 7 * this.digitWidth, this.y, this.align | this.anchor);
                return;
            }
            if (this.value < 1000000000) {
                // Nine digits is the largest count this alignment draws; 999999999 needs nine
                // widths of space to the left of x.
                g.drawImage(this.digits[this.value % 10], this.x, this.y, this.align | this.anchor);
                g.drawImage(this.digits[this.value % 100 / 10], this.x - this.digitWidth, this.y, this.align | this.anchor);
                g.drawImage(this.digits[this.value % 1000 / 100], this.x - 2 * this.digitWidth, this.y, this.align | this.anchor);
                g.drawImage(this.digits[this.value % 10000 / 1000], this.x - 3 * this.digitWidth, this.y, this.align | this.anchor);
                g.drawImage(this.digits[this.value % 100000 / 10000], this.x - 4 * this.digitWidth, this.y, this.align | this.anchor);
                g.drawImage(this.digits[this.value % 1000000 / 100000], this.x - 5 * this.digitWidth, this.y, this.align | this.anchor);
                g.drawImage(this.digits[this.value % 10000000 / 1000000], this.x - 6 * this.digitWidth, this.y, this.align | this.anchor);
                g.drawImage(this.digits[this.value % 100000000 / 10000000], this.x - 7 * this.digitWidth, this.y, this.align | this.anchor);
                g.drawImage(this.digits[this.value / 100000000], this.x - 8 * this.digitWidth, this.y, this.align | this.anchor);
                return;
            }
        } else if (this.align == Graphics.HCENTER) {
            // Centred alignment centres each digit image on its own position, and a single digit
            // is centred on x.
            if (this.value < 10) {
                g.drawImage(this.digits[this.value], this.x, this.y, this.align | this.anchor);
                return;
            }
            if (this.value < 100) {
                // Halving uses integer division: width 11 gives offsets of 5, so the two centres
                // are 10 apart and the images overlap by one pixel.
                g.drawImage(this.digits[this.value / 10], this.x - this.digitWidth / 2, this.y, this.align | this.anchor);
                g.drawImage(this.digits[this.value % 10], this.x + this.digitWidth / 2, this.y, this.align | this.anchor);
                return;
            }
            if (this.value < 1000) {
                // Three digits centre the middle one on x, with its neighbours one width to either
                // side.
                g.drawImage(this.digits[this.value / 100], this.x - this.digitWidth, this.y, this.align | this.anchor);
                g.drawImage(this.digits[this.value % 100 / 10], this.x, this.y, this.align | this.anchor);
                g.drawImage(this.digits[this.value % 10], this.x + this.digitWidth, this.y, this.align | this.anchor);
                return;
            }
            if (this.value < 10000) {
                // Four digits sit at x-2w, x-w, x and x+w, so the group's midpoint falls half a
                // width left of x.
                g.drawImage(this.digits[this.value / 1000], this.x - 2 * this.digitWidth, this.y, this.align | this.anchor);
                g.drawImage(this.digits[this.value % 1000 / 100], this.x - this.digitWidth, this.y, this.align | this.anchor);
                g.drawImage(this.digits[this.value % 100 / 10], this.x, this.y, this.align | this.anchor);
                g.drawImage(this.digits[this.value % 10], this.x + this.digitWidth, this.y, this.align | this.anchor);
                return;
            }
            if (this.value < 100000) {
                // Five digits sit symmetrically from x-2w to x+2w, with the hundreds digit on x.
                g.drawImage(this.digits[this.value / 10000], this.x - 2 * this.digitWidth, this.y, this.align | this.anchor);
                g.drawImage(this.digits[this.value % 10000 / 1000], this.x - this.digitWidth, this.y, this.align | this.anchor);
                g.drawImage(this.digits[this.value % 1000 / 100], this.x, this.y, this.align | this.anchor);
                g.drawImage(this.digits[this.value % 100 / 10], this.x + this.digitWidth, this.y, this.align | this.anchor);
                g.drawImage(this.digits[this.value % 10], this.x + 2 * this.digitWidth, this.y, this.align | this.anchor);
                return;
            }
            if (this.value < 1000000) {
                // Six digits run from x-2w to x+3w with the thousands digit on x, so 654321 puts
                // the 6 at x-2w and the 1 at x+3w.
                g.drawImage(this.digits[this.value / 100000], this.x - 2 * this.digitWidth, this.y, this.align | this.anchor);
                g.drawImage(this.digits[this.value % 100000 / 10000], this.x - this.digitWidth, this.y, this.align | this.anchor);
                g.drawImage(this.digits[this.value % 10000 / 1000], this.x, this.y, this.align | this.anchor);
                g.drawImage(this.digits[this.value % 1000 / 100], this.x + this.digitWidth, this.y, this.align | this.anchor);
                g.drawImage(this.digits[this.value % 100 / 10], this.x + 2 * this.digitWidth, this.y, this.align | this.anchor);
                g.drawImage(this.digits[this.value % 10], this.x + 3 * this.digitWidth, this.y, this.align | this.anchor);
                return;
            }
            if (this.value < 10000000) {
                // Seven digits run from x-3w to x+3w, with the thousands digit in the centre.
                g.drawImage(this.digits[this.value / 1000000], this.x - 3 * this.digitWidth, this.y, this.align | this.anchor);
                g.drawImage(this.digits[this.value % 1000000 / 100000], this.x - 2 * this.digitWidth, this.y, this.align | this.anchor);
                g.drawImage(this.digits[this.value % 100000 / 10000], this.x - this.digitWidth, this.y, this.align | this.anchor);
                g.drawImage(this.digits[this.value % 10000 / 1000], this.x, this.y, this.align | this.anchor);
                g.drawImage(this.digits[this.value % 1000 / 100], this.x + this.digitWidth, this.y, this.align | this.anchor);
                g.drawImage(this.digits[this.value % 100 / 10], this.x + 2 * this.digitWidth, this.y, this.align | this.anchor);
                g.drawImage(this.digits[this.value % 10], this.x + 3 * this.digitWidth, this.y, this.align | this.anchor);
                return;
            }
            if (this.value < 100000000) {
                // Eight digits run from x-4w to x+3w, with the ten-thousands digit on x.
                g.drawImage(this.digits[this.value / 10000000], this.x - 4 * this.digitWidth, this.y, this.align | this.anchor);
                g.drawImage(this.digits[this.value % 10000000 / 1000000], this.x - 3 * this.digitWidth, this.y, this.align | this.anchor);
                g.drawImage(this.digits[this.value % 1000000 / 100000], this.x - 2 * this.digitWidth, this.y, this.align | this.anchor);
                g.drawImage(this.digits[this.value % 100000 / 10000], this.x - this.digitWidth, this.y, this.align | this.anchor);
                g.drawImage(this.digits[this.value % 10000 / 1000], this.x, this.y, this.align | this.anchor);
                g.drawImage(this.digits[this.value % 1000 / 100], this.x + this.digitWidth, this.y, this.align | this.anchor);
                g.drawImage(this.digits[this.value % 100 / 10], this.x + 2 * this.digitWidth, this.y, this.align | this.anchor);
                g.drawImage(this.digits[this.value % 10], this.x + 3 * this.digitWidth, this.y, this.align | this.anchor);
                return;
            }
            if (this.value < 1000000000) {
                // Nine digits run from x-4w to x+4w with the ten-thousands digit on x, so
                // 123456789 puts the 1 at x-4w and the 5 on x.
                g.drawImage(this.digits[this.value / 100000000], this.x - 4 * this.digitWidth, this.y, this.align | this.anchor);
                g.drawImage(this.digits[this.value % 100000000 / 10000000], this.x - 3 * this.digitWidth, this.y, this.align | this.anchor);
                g.drawImage(this.digits[this.value % 10000000 / 1000000], this.x - 2 * this.digitWidth, this.y, this.align | this.anchor);
                g.drawImage(this.digits[this.value % 1000000 / 100000], this.x - this.digitWidth, this.y, this.align | this.anchor);
                g.drawImage(this.digits[this.value % 100000 / 10000], this.x, this.y, this.align | this.anchor);
                g.drawImage(this.digits[this.value % 10000 / 1000], this.x + this.digitWidth, this.y, this.align | this.anchor);
                g.drawImage(this.digits[this.value % 1000 / 100], this.x + 2 * this.digitWidth, this.y, this.align | this.anchor);
                g.drawImage(this.digits[this.value % 100 / 10], this.x + 3 * this.digitWidth, this.y, this.align | this.anchor);
                g.drawImage(this.digits[this.value % 10], this.x + 4 * this.digitWidth, this.y, this.align | this.anchor);
                return;
            }
        }
    }
}
