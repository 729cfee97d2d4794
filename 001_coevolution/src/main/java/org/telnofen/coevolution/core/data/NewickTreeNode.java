package org.telnofen.coevolution.core.data;

import java.util.ArrayList;
import java.util.List;

/**
   A node of a Newick tree. A leaf's id is the id of an MSA sequence; an internal node's id may be
   null.
*/
public class NewickTreeNode
{
   protected String id = null;
   /**
      The branch length to the parent, NaN when the tree gives none.
   */
   protected double length = Double.NaN;
   protected NewickTreeNode parent = null;
   protected List children = new ArrayList();

   public NewickTreeNode(String id, double length)
   {
      this.id = id;
      this.length = length;
   }

   public String getId()
   {
      return id;
   }

   public double getLength()
   {
      return length;
   }

   public NewickTreeNode getParent()
   {
      return parent;
   }

   /**
      Returns the live list of child nodes; a leaf has none.
   */
   public List getChildren()
   {
      return children;
   }

   public void addChild(NewickTreeNode child)
   {
      child.parent = this;
      children.add(child);
   }

   /**
      Returns the subtree in Newick format, without the closing ';'.
   */
   public String toString()
   {
      StringBuffer sb = new StringBuffer();
      if(children.size() > 0)
      {
         sb.append('(');
         for(int i = 0; i < children.size(); i++)
         {
            if(i > 0)
               sb.append(',');
            sb.append(children.get(i).toString());
         }
         sb.append(')');
      }
      if(id != null)
         sb.append(id);
      if(!Double.isNaN(length))
         sb.append(':').append(length);
      return sb.toString();
   }
}
