package com.alterel.loader;

/**
 * The primary component a LoaderFactory makes (ProviderHolder hands it out as an ItemProvider).
 */
public interface DataProvider extends ItemProvider {
}
