package app.network;

/**
 * Ordinal lookup tables for switching over ResponseFormat and RequestMethod.
 */
public final class EnumSwitchMaps {
   /**
    * Each constant's ordinal maps to a case number from 1 upward; a constant not listed keeps the
    * array default 0 and matches no case.
    */
   public static final int[] $SwitchMap$app$network$ResponseFormat = new int[ResponseFormat.values().length];
   public static final int[] $SwitchMap$app$network$RequestMethod;

   static {
      // Arrays are sized from values(), so adding constants cannot overflow them; new ones simply
      // read 0.
      $SwitchMap$app$network$ResponseFormat[ResponseFormat.JSON.ordinal()] = 1;
      $SwitchMap$app$network$ResponseFormat[ResponseFormat.HTML.ordinal()] = 2;
      $SwitchMap$app$network$ResponseFormat[ResponseFormat.IMAGE.ordinal()] = 3;
      $SwitchMap$app$network$RequestMethod = new int[RequestMethod.values().length];
      $SwitchMap$app$network$RequestMethod[RequestMethod.GET.ordinal()] = 1;
      $SwitchMap$app$network$RequestMethod[RequestMethod.POST.ordinal()] = 2;
      $SwitchMap$app$network$RequestMethod[RequestMethod.PUT.ordinal()] = 3;
      $SwitchMap$app$network$RequestMethod[RequestMethod.DELETE.ordinal()] = 4;
      $SwitchMap$app$network$RequestMethod[RequestMethod.PATCH.ordinal()] = 5;
   }
}
