/*
 * Lets single rows be toggled in a list, while dragged ranges still replace the selection.
 */
package com.ixnovia.plaant.swing.model;

import javax.swing.DefaultListSelectionModel;

public class CustomMultiSelectionModel extends DefaultListSelectionModel
{

   public CustomMultiSelectionModel()
   {
      super();
   }


   /**
    * Single-index calls never change membership. For example, with rows {2,3} selected, clicking 3
    * or 5 leaves {2,3}, while dragging 1..4 gives {1..4}.
    */
   public void setSelectionInterval(int index0, int index1)
   {
      if (isSelectionEmpty())
      {
         if (index0 == index1)
         {
            super.removeSelectionInterval(index0, index1);
         }
         else
         {
            super.setSelectionInterval(index0, index1);
         }
      }
      else
      {
         if (index0  == index1)
         {
            if (isSelectedIndex(index0))
            {
               super.addSelectionInterval(index0, index1);
            }
            else
            {
               super.removeSelectionInterval(index0, index1);
            }

         }
         else
         {
            super.setSelectionInterval(index0, index1);
         }


      }

   }

   /**
    * This is the only way to add or remove a single row.
    */
   public void toggleSelection(int ndx)
   {
      if (super.isSelectedIndex(ndx))
      {
         super.removeSelectionInterval(ndx, ndx);
      }
      else
      {
         super.addSelectionInterval(ndx, ndx);
      }
   }


}
