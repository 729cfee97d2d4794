package org.telnofen.coevolution.core.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * Loads in a .tmhmm document as a {@code MSA} container of 
 * {@code Sequence} objects. This class is abstract to allow the storage 
 * of protein and nucleic acid data.
 * 
 */
public abstract class TmhmmMsaReader extends MsaReader {
    public TmhmmMsaReader(InputStream is) {
    	super(is);
    }

    public TmhmmMsaReader(Reader r) {
    	super(r);
    }

    /**
     * Each header is the value after the ">" for any new sequence, up to the
     * first "**" present in the line.
     * 
     * @throws IOException 
     */
    protected String readNextHeader() throws IOException {
		String temp = readNextNonCommentLine();
		
		// Is there a sequence in this msa
		if(temp == null) return null;
		
		// A line starting with ">" indicates a new sequence is beginning
		if(temp.startsWith(">")) {
			// Everything after "**" is pushed back so readNextSeqString reads it as the sequence;
			// ">P1 **ACD" gives header "P1" and sequence "ACD".
			int sep = temp.indexOf("**");
			
			// Put the rest of the line back onto the data stream
			unreadLine(temp.substring(sep + 2, temp.length()));
		
			// The trimmed header is returned
	    	return temp.substring(1,sep).trim();
		} 
		
		// Misformed tmhmm file - no header
		unreadLine(temp);
		// The line was pushed back, so the next read sees it again; returning null makes
		// readNextSequence stop as if no sequences remained.
		return null;
    }
    
    protected String readNextSeqString() throws IOException {
    	String temp = readNextNonCommentLine();
		
		// Is there a sequence in this msa
		if(temp == null) return null;
		
		// A new header means the previous one has no sequence; the line is pushed back for the
		// next readNextHeader.
		if(temp.startsWith(">")) {
			unreadLine(temp);
			return null;
		}
		
		return temp;
    }
    
	protected String readNextNonCommentLine() throws IOException {
		String temp = readNextLine();

		// Lines starting with ";" are skipped as comments; null means end of input.
		while (temp != null && temp.startsWith(";")) {
			temp = readNextLine();
		}
				
		return temp;
	}
}
