/*
 * Groups integer attribute arrays with small constants for positions inside them and for mode
 * values; an index constant selects an entry by position, so indexTwo picks the third value of an
 * array.
 */
package app.resource;

/** Styleable attribute arrays and indices. */
public abstract class StyleableIds {

  public static final int indexZero = 0;

  public static final int indexOne = 1;

  public static final int indexTwo = 2;

  public static final int modeZero = 0;

  public static final int modeOne = 1;

  /**
   * Every array here keeps its values in ascending order; inserting a value shifts the positions
   * that the index constants refer to.
   */
  public static final int[] attrsA = new int[]{
      16843173,
      16843551,
      16844359,
      2130968620,
      2130969171
  };

  public static final int[] attrsB = new int[]{
      2130969073,
      2130969074,
      2130969075,
      2130969076,
      2130969077,
      2130969078,
      2130969079
  };

  public static final int[] attrsC = new int[]{
      16844082,
      16844083,
      16844095,
      16844143,
      16844144,
      2130969071,
      2130969080,
      2130969081,
      2130969082,
      2130969747
  };

  public static final int[] attrsD = new int[]{
      16842755,
      16842960,
      16842961
  };

  public static final int[] attrsH = new int[]{
      16842755,
      16842961
  };

  public static final int[] attrsK = new int[]{
      16843165,
      16843166,
      16843169,
      16843170,
      16843171,
      16843172,
      16843265,
      16843275,
      16844048,
      16844049,
      16844050,
      16844051
  };

  public static final int[] attrsL = new int[]{
      16843173,
      16844052
  };

}
