package com.tortetec.Lenovo;

/**
 * This is not visible to users. It simply triggers compiler to create BR classes for each
 * library module that uses data binding.
 */
public class DataBindingTriggerClass {
}
