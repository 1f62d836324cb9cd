// Stand-in for the DiscreteScrollView library (com.yarolegovich.discretescrollview), written for this project
// from its callers: the scroll direction of a DiscreteScrollView (this project lays items out horizontally).
package com.yarolegovich.discretescrollview;

public enum DSVOrientation {
    HORIZONTAL
}
