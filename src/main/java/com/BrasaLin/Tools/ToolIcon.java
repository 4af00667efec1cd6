package com.BrasaLin.Tools;

/**
 * The icons of the tool buttons and tabs. No image files or labels ship with the program, so every icon is a
 * blank placeholder: it names no bitmap and carries no text or tip of its own.
 */
public enum ToolIcon {

    Add, Basemap, Color, Delete, DeleteAll, Diagram, FileNew, FileOpen, FileSave, FileSaveAs, PickControl, Profile,
    Refresh, Sequence, Snapshot, Wiggle;

    public final String Bitmap = null;

    public final String DefaultText = null;

    public final String ToolTip = null;

}
