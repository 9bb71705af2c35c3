/*
 * Plain record grouping an ancestor's ID, name, file name, story and position.
 */
package com.alremex.kinhphat;

class Ancestor {
    int ID;
    String AncestorName;
    String FileName;
    String AncestorStory;
    int Position;
}
