import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Stand-in for ExampleFileFilter, a class of the Swing demos that no registry serves. It has only
 * what XRDL uses: a filter that accepts folders and files with the given extension, in any case,
 * described by the given description.
 */
public class ExampleFileFilter extends FileFilter
 {
 private String extension;
 private String description;

 public ExampleFileFilter(String extension,String description)
 {
 this.extension="."+extension.toLowerCase();
 this.description=description;
 }

 public boolean accept(File f)
 {
 return f.isDirectory()||f.getName().toLowerCase().endsWith(extension);
 }

 public String getDescription()
 {
 return description;
 }
 }
