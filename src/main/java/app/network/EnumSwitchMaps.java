/*
 * Fills two int arrays, indexed by enum ordinal, once when the class loads: JSON, HTML and IMAGE
 * get 1 to 3, and GET through PATCH get 1 to 5.
 */
package app.network;

/**
 * Ordinal lookup tables for switching over ContentType and HttpMethod.
 */
public final class EnumSwitchMaps {
   /**
    * Sized by values().length so every constant has a slot; a constant not assigned below keeps 0,
    * which matches no case.
    */
   public static final int[] $SwitchMap$app$network$ContentType = new int[ContentType.values().length];
   public static final int[] $SwitchMap$app$network$HttpMethod;

   static {
      $SwitchMap$app$network$ContentType[ContentType.JSON.ordinal()] = 1;
      $SwitchMap$app$network$ContentType[ContentType.HTML.ordinal()] = 2;
      $SwitchMap$app$network$ContentType[ContentType.IMAGE.ordinal()] = 3;
      $SwitchMap$app$network$HttpMethod = new int[HttpMethod.values().length];
      $SwitchMap$app$network$HttpMethod[HttpMethod.GET.ordinal()] = 1;
      $SwitchMap$app$network$HttpMethod[HttpMethod.POST.ordinal()] = 2;
      $SwitchMap$app$network$HttpMethod[HttpMethod.PUT.ordinal()] = 3;
      $SwitchMap$app$network$HttpMethod[HttpMethod.DELETE.ordinal()] = 4;
      $SwitchMap$app$network$HttpMethod[HttpMethod.PATCH.ordinal()] = 5;
   }
}
