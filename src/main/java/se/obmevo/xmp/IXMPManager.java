/*
 * Declares the contract for listing XMP models, fetching one by id, resolving a namespace URI, and
 * updating a model for a media id.
 */
package se.obmevo.xmp;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import javax.xml.transform.TransformerException;

public interface IXMPManager {


	public List<IXMPModel> allXMP();

	public IXMPModel getXMP(String id, String namespace);

	public IXMPModel getXMP(String xmpId);

	public String getNamespaceURIForPrefix(String namespace);

	/**
	 * Callers must handle checked SQL, XML transform and I/O failures.
	 */
	public IXMPModel updateItem(IXMPModel xmp, int mediaID) throws SQLException, TransformerException, IOException;

}
