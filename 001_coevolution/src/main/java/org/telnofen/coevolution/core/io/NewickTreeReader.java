/*
 * Parses Newick text into a NewickTree by recursive descent with one token of lookahead. readTree
 * loads the first token into the token field. readNode consumes tokens and leaves the field on the
 * first token after the node it built. readTree then requires that token to be ';' or the end of
 * input, and never reads past ';'.
 */
package org.telnofen.coevolution.core.io;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.telnofen.coevolution.core.data.DataFormatException;
import org.telnofen.coevolution.core.data.NewickTree;
import org.telnofen.coevolution.core.data.NewickTreeNode;

/**
 * Reads a tree in Newick format from the tokens of a NewickTreeTokenizer:
 * node := "(" node ("," node)* ")" [label] [":" length] | label [":" length],
 * ending at ';' or at the end of input.
 */
public class NewickTreeReader
  {

  protected NewickTreeTokenizer tokenizer = null;
  /**
   * The next token not yet parsed, null at end of input.
   */
  protected String token = null;

  public NewickTreeReader(NewickTreeTokenizer tokenizer)
    {
    this.tokenizer = tokenizer;
    }

  public NewickTree readTree()
      throws DataFormatException, IOException
    {
    token = tokenizer.nextToken();
    NewickTreeNode root = readNode();
    if(token != null && !token.equals(";"))
      throw new DataFormatException("Unexpected token [" + token + "] at the end of the tree.");
    return new NewickTree(root);
    }

  public void close()
      throws IOException
    {
    tokenizer.close();
    }

  protected NewickTreeNode readNode()
      throws DataFormatException, IOException
    {
    List children = new ArrayList();
    if("(".equals(token))
      {
      do
        {
        // Skips the '(' or ',' before each child, so "()" or "(A,)" fails here, because the empty
        // child has no label.
        token = tokenizer.nextToken();
        children.add(readNode());
        }
      while(",".equals(token));
      if(!")".equals(token))
        throw new DataFormatException("Expected ')' but found [" + token + "].");
      token = tokenizer.nextToken();
      }
    String id = null;
    // Any token that is not one of the five single punctuation characters counts as a label, so a
    // number after ')' becomes an internal node's label.
    if(token != null && !isPunctuation(token))
      {
      id = token;
      token = tokenizer.nextToken();
      }
    if(children.size() == 0 && id == null)
      throw new DataFormatException("A leaf without a label before [" + token + "].");
    double length = Double.NaN;
    if(":".equals(token))
      {
      token = tokenizer.nextToken();
      // For "A:0.5" the token after ':' is "0.5", which gives length 0.5; a ':' followed by ',' or
      // ')' fails here.
      if(token == null || isPunctuation(token))
        throw new DataFormatException("Missing branch length before [" + token + "].");
      try
        {
        length = Double.parseDouble(token);
        }
      catch(NumberFormatException ex)
        {
        throw new DataFormatException("Invalid branch length [" + token + "].");
        }
      token = tokenizer.nextToken();
      }
    NewickTreeNode node = new NewickTreeNode(id, length);
    // Children are attached only once their parent exists, because addChild sets each child's
    // parent link.
    for(int i = 0; i < children.size(); i++)
      node.addChild((NewickTreeNode)children.get(i));
    return node;
    }

  protected static boolean isPunctuation(String token)
    {
    return token.length() == 1 && "():,;".indexOf(token.charAt(0)) != -1;
    }

  }
