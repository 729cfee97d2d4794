package org.telnofen.coevolution.core.data;

import java.util.ArrayList;
import java.util.List;

/**
   A rooted tree read from Newick text, whose leaves are the sequences of an MSA.
*/
public class NewickTree
{
   protected NewickTreeNode root = null;

   public NewickTree(NewickTreeNode root)
   {
      this.root = root;
   }

   public NewickTreeNode getRoot()
   {
      return root;
   }

   /**
      Returns the leaves from left to right in a new list, so the caller may change the tree while
      it walks the list.
   */
   public List getLeafNodes()
   {
      List result = new ArrayList();
      addLeafNodes(root, result);
      return result;
   }

   protected void addLeafNodes(NewickTreeNode node, List result)
   {
      if(node == null)
         return;
      if(node.getChildren().size() == 0)
         result.add(node);
      for(int i = 0; i < node.getChildren().size(); i++)
         addLeafNodes((NewickTreeNode)node.getChildren().get(i), result);
   }

   /**
      Removes the leaf with the id. An internal node left without children goes too. An unknown id
      changes nothing.
   */
   public void removeNode(String id)
   {
      List leafNodes = getLeafNodes();
      for(int i = 0; i < leafNodes.size(); i++)
      {
         NewickTreeNode node = (NewickTreeNode)leafNodes.get(i);
         if(id.equals(node.getId()))
         {
            NewickTreeNode parent = node.getParent();
            while(parent != null)
            {
               parent.getChildren().remove(node);
               if(parent.getChildren().size() > 0)
                  return;
               node = parent;
               parent = node.getParent();
            }
            root = null;
            return;
         }
      }
   }

   /**
      Returns the tree in Newick format, ending with ';'.
   */
   public String toString()
   {
      return (root == null ? "" : root.toString()) + ";";
   }
}
