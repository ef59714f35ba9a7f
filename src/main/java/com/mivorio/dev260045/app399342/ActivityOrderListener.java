package com.mivorio.dev260045.app399342;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sorts activities by their launch history.
 */
final class ActivityOrderListener implements PlaylistsListener {

   /** Model that owns this sorter. */
   final ActivityHistoryModel owner;
   /** Lookup table of rankings by package name. */
   private final Map itemsByPackage;

   /**
    * Constructor.
    * @param model Model that owns this sorter.
    */
   private ActivityOrderListener(ActivityHistoryModel model) {
      this.owner = model;
      this.itemsByPackage = new HashMap();
   }

   /**
    * Weights items by the history, newer entries counting more, and sorts them.
    * @param items Items to reorder.
    * @param history Activity history.
    */
   @Override
   public final void onListsChanged(List items, List history) {
      Map map = this.itemsByPackage;
      // Every item's weight is reset to 0 before history is applied, so items absent from history
      // sort with weight 0.
      map.clear();
      int count = items.size();
      float factor = 0.0F;

      int index;
      ActivityRank item;
      for(index = 0; index < count; ++index) {
         item = (ActivityRank)items.get(index);
         item.weight = factor;
         // With duplicate package names the later item replaces the earlier one here, so the
         // earlier one keeps weight 0.
         map.put(item.resolveInfo.activityInfo.packageName, item);
      }

      count = history.size();
      factor = 1.0F;

      // History is walked from its end, which is taken as newest. Each matched entry counts 0.95
      // times the previous one. For example, three matched entries of weight 1 add 1, 0.95 and
      // 0.9025.
      for(index = count - 1; index >= 0; --index) {
         ActivityTimeWeight timeWeight = (ActivityTimeWeight)history.get(index);
         item = (ActivityRank)map.get(timeWeight.activity.getPackageName());
         if(item != null) {
            item.weight += timeWeight.weight * factor;
            // The factor decays only on a match, so unmatched entries do not age older ones.
            factor *= 0.95F;
         }
      }

      // The order comes from ActivityRank's own comparison.
      Collections.sort(items);
   }

   /**
    * Constructor.
    * @param model Model that owns this sorter.
    * @param unused Unused.
    */
   ActivityOrderListener(ActivityHistoryModel model, byte unused) {
      this(model);
   }
}
