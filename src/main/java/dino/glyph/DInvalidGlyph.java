package dino.glyph;

/**
   Pairs a glyph with an argument.
*/

class DInvalidGlyph {

    /**
     * Holds the same glyph and argument pair that invalidate receives.
     */
    DGlyph glyph_;
    Object arg_;

    DInvalidGlyph(DGlyph glyph, Object arg)
    {
	glyph_ = glyph;
	arg_ = arg;
    }

}
