// Stand-in for the DiscreteScrollView library (not served by any registry): the scroll direction.
package com.yarolegovich.discretescrollview;

public enum DSVOrientation {
    HORIZONTAL
}
