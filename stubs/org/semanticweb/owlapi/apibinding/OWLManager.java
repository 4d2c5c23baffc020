/*
 * Stand-in for the modified OWL API that BaseVISor was built on; no registry
 * serves it. Only the members that BaseVISor calls are here.
 */
package org.semanticweb.owlapi.apibinding;

import com.beldevel.TripleHandlerFactory;

import java.io.File;

import org.semanticweb.owlapi.model.OWLOntologyManager;

import uk.ac.manchester.cs.owl.owlapi.OWLDataFactoryImpl;
import uk.ac.manchester.cs.owl.owlapi.OWLOntologyManagerImpl;

/**
 * Creates ontology managers, and clears the folder of the parsers' temporary
 * files.
 */
public class OWLManager {

    /**
     * Creates a manager that hands the triples of the ontologies it loads to
     * the triple handlers of the given factory, and tells the factory about it.
     * The modified OWL API kept parser temporaries in the cache folder; this
     * stand-in parses each document in one stream and writes none there.
     *
     * @param dataFactory the factory of the nodes
     * @param tripleHandlerFactory the factory of the triple handlers
     * @param cacheDir the folder for the parsers' temporary files
     * @return the manager
     */
    public static OWLOntologyManager createOWLOntologyManager(OWLDataFactoryImpl dataFactory,
            TripleHandlerFactory tripleHandlerFactory, String cacheDir) {
        OWLOntologyManager manager = new OWLOntologyManagerImpl(dataFactory, tripleHandlerFactory);
        tripleHandlerFactory.setOWLOntologyManager(manager);
        return manager;
    }

    /**
     * Deletes the files and folders in the given folder.
     *
     * @param dir the folder
     * @param removeDir whether to delete the folder itself too
     */
    public static void clearTmpDir(String dir, boolean removeDir) {
        File folder = new File(dir);
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    clearTmpDir(file.getPath(), true);
                } else {
                    file.delete();
                }
            }
        }
        if (removeDir) {
            folder.delete();
        }
    }
}
