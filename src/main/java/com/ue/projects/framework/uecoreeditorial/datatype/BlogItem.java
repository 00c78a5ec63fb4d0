package com.ue.projects.framework.uecoreeditorial.datatype;

/** An entry of a blog widget of a section list (passed to the widget's click listener). */
public class BlogItem {
}
