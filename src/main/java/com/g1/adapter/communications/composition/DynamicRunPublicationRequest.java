package com.g1.adapter.communications.composition;

import com.g1.adapter.Engine;

import java.io.IOException;
import java.util.Collection;

/**
 * Extends a run request with a publication name, the path of referenced data, the paths of the
 * publication definition and output definition XML files, plus a substitution value.
 */
public interface DynamicRunPublicationRequest extends RunPublicationRequest {
	
	void setPublicationName(String name);
	String getPublicationName();
	void setReferencedData(String referencedData);
	String getReferencedData();
	void setPublicationDefinition(String publicationDefinition);
	String getPublicationDefinition();
	void setOutputDefinition(String outputDefinition);
	String getOutputDefinition();
	void setSubstitution(String value);
	String getSubstitution();

    /**
     * Used to wait for result of production run.
     */
     public interface RequestEventHandler extends Engine.EventHandler {
         /**
          * Starts or reuses the engine. The outcome arrives later through engine callbacks.
          */
         public void go() throws IOException;
         public void setData(byte[] data);
         public Collection getPubDefinitions();
         public void setPubDefinitions(Collection definitions);
     }

}
