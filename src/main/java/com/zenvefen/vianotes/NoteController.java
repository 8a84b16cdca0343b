/*
 * Holds one note's name, content and last-modified text as plain fields with package-private
 * getters and setters. No value is checked, so any field may be null.
 */
package com.zenvefen.vianotes;

class NoteController {
    private String noteName;
    private String lastModified;
    private String noteContent;

    NoteController(){

    }

    /**
     * Leaves lastModified null until setLastModified is called.
     */
    NoteController(String _noteName, String _noteContent){
        noteName = _noteName;
        noteContent = _noteContent;
    }

    void setNoteName(String name){
        noteName = name;
    }

    void setContent(String content){
        noteContent = content;
    }

    void setLastModified(String lastDate){
        lastModified = lastDate;
    }

    String getNoteName(){
        return noteName;
    }

    String getNoteContent(){
        return noteContent;
    }

    String getLastModified(){
        return lastModified;
    }


}
