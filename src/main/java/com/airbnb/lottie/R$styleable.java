/*
 * Holds one fixed array of twelve integers, with twelve constants naming its positions 0 through
 * 11.
 */
package com.airbnb.lottie;

public final class R$styleable {
   /**
    * The constants run from 0 to 11, so ʼ selects the first entry of ʻ and ˑ the last.
    */
   public static final int ʼ = 0;
   public static final int ʽ = 1;
   public static final int ʾ = 2;
   public static final int ʿ = 3;
   public static final int ˆ = 4;
   public static final int ˈ = 5;
   public static final int ˉ = 6;
   public static final int ˊ = 7;
   public static final int ˋ = 8;
   public static final int ˎ = 9;
   public static final int ˏ = 10;
   public static final int ˑ = 11;
   /**
    * Its twelve entries match the index constants above.
    */
   public static final int[] ʻ = new int[]{2130969038, 2130969039, 2130969040, 2130969041, 2130969042, 2130969043, 2130969044, 2130969045, 2130969046, 2130969047, 2130969048, 2130969049};
}
