// Small replacement of the Fragmentation library (me.yokeyword.fragmentation): what
// SupportFragment.start(...) takes, and the launch modes it understands.
package me.yokeyword.fragmentation;

public interface ISupportFragment {
    int STANDARD = 0;
    int SINGLETOP = 1;
    int SINGLETASK = 2;
}
