package com.BrasaLin.Action.Import;

import com.PecosCore.Data.ParameterTree;

/**
 * An import into a statics project as its settings dialog (ImportSettingsDialog) takes it: the statics chosen,
 * the folder, the name and the options, kept for the caller that runs the import.
 */
public class ImportRequest
{
	public ParameterTree parameters = new ParameterTree();
}
