package org.telnofen.coevolution.core.io;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.telnofen.coevolution.core.data.NewickTree;

public class NewickTreeWriter
  {

  protected Writer w = null;

  public NewickTreeWriter(OutputStream os)
    {
    w = new OutputStreamWriter(os);
    }

  public NewickTreeWriter(Writer w)
    {
    this.w = w;
    }

  public void writeTree(NewickTree tree)
      throws IOException
    {
    // w is flushed, not closed, so the text reaches the caller's stream, which stays open.
    w.write(tree.toString());
    w.flush();
    }

  }
