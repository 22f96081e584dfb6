/*
 * Builds the model that every debugger test constructs anew, together with the Python modules
 * generated for it. The constructor links the elements, clears and refills the repository store,
 * selects system configuration SC for the test run, and writes gen/S1.py, C1.py, S2.py and A1.py
 * through gen. Generated lines carry tags such as "#@S1:2", naming a diagram uuid and an item's
 * local id, while "#@body OP" and "#@end" enclose operation OP's Python body. The tests find
 * breakpoint lines and stops by these tags. item returns the very item objects stored in the
 * diagrams, so the tests can compare them by identity.
 */
package de.vw.exam.client.execution.testdebugger.tests;

import de.vw.exam.client.execution.testrunner.testrun.data.TestRunData;
import de.vw.exam.client.rpc.api.ExamServerRepo;
import de.vw.exam.client.rpc.api.project.ProjectHelperExam;
import de.vw.exam.shared.ws1.ad.ADAbstractStartNodeTO;
import de.vw.exam.shared.ws1.ad.ADActivityDiagramCTO;
import de.vw.exam.shared.ws1.ad.ADEdgeTO;
import de.vw.exam.shared.ws1.ad.ADEndNodeTO;
import de.vw.exam.shared.ws1.ad.ADJoinForkRegionTO;
import de.vw.exam.shared.ws1.ad.ADNodeTO;
import de.vw.exam.shared.ws1.ad.ADSubActivityRegionTO;
import de.vw.exam.shared.ws1.anyeditor.AbstractEditableWithCreateNextLocalIdTO;
import de.vw.exam.shared.ws1.anyeditor.AbstractItemWithLocalIdTO;
import de.vw.exam.shared.ws1.base.ClassTO;
import de.vw.exam.shared.ws1.base.MainFlowBaseTO;
import de.vw.exam.shared.ws1.base.TestActivityTO;
import de.vw.exam.shared.ws1.base.TestSequenceTO;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.ImplementationDiagramType;
import de.vw.exam.shared.ws1.basetypes.ImplementationType;
import de.vw.exam.shared.ws1.browser.impl.ClassOperationBrowserTOImpl;
import de.vw.exam.shared.ws1.sd.SDCallStepTO;
import de.vw.exam.shared.ws1.sd.SDOperationCallTO;
import de.vw.exam.shared.ws1.sd.SDOperationTO;
import de.vw.exam.shared.ws1.sd.SDSequenceDiagramCTO;
import de.vw.exam.shared.ws1.sd.SDStepTO;
import de.vw.exam.shared.ws1.sd.SDTestFlowRefTO;
import de.vw.exam.shared.ws1.sysconfig.SCImplementationClassTO;
import de.vw.exam.shared.ws1.sysconfig.SCInterfaceGroupTO;
import de.vw.exam.shared.ws1.sysconfig.SCInterfaceTO;
import de.vw.exam.shared.ws1.sysconfig.SCSystemConfigurationCTO;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.eclipse.core.resources.IResource;

/**
 * A test model in the server stand-in and its generated code: a main flow (SD S1) calling a test
 * flow (SD S2), Python operations of class C1 directly and through interface I1, and the SD
 * implementation SDCK of operation check; an activity flow (AD A1) with a branch, a region, an end and a fork.
 */
class Model {

    /**
     * The second argument is the uuid, which names the generated module and appears in tags, so C1
     * is written to gen/C1.py.
     */
    final SCImplementationClassTO impl = new SCImplementationClassTO("C1id", "C1", "Impl");
    final SCImplementationClassTO other = new SCImplementationClassTO("C2id", "C2", "Other");
    final ClassOperationBrowserTOImpl login = new ClassOperationBrowserTOImpl("OPid", "OP", "login");
    /**
     * check is implemented by the sequence diagram SDCK, whose steps are tagged inside check() in
     * C1.py.
     */
    final ClassOperationBrowserTOImpl check = new ClassOperationBrowserTOImpl("CKid", "CK", "check");
    final SDSequenceDiagramCTO sdCheck = new SDSequenceDiagramCTO("SDCKid", "SDCK", "checkSD");
    final TestSequenceTO sub = new TestSequenceTO("F2id", "F2", "Sub");
    final SDSequenceDiagramCTO s2 = new SDSequenceDiagramCTO("S2id", "S2", "SubSD");
    final MainFlowBaseTO main = new MainFlowBaseTO("F1id", "F1", "Main");
    final SDSequenceDiagramCTO s1 = new SDSequenceDiagramCTO("S1id", "S1", "MainSD");
    final TestActivityTO act = new TestActivityTO("F3id", "F3", "Act");
    final ADActivityDiagramCTO a1 = new ADActivityDiagramCTO("A1id", "A1", "ActAD");
    final SCSystemConfigurationCTO sc = new SCSystemConfigurationCTO("SCid", "SC", "cfg");

    /**
     * Paths of the modules the constructor writes; the tests derive S2.py from s1File's directory.
     */
    final File s1File;
    final File c1File;
    final File a1File;

    Model() throws Exception {
        ClassTO itf = new ClassTO("I1id", "I1", "Itf");
        login.setParent(impl);
        login.setImplementationType(ImplementationType.PYTHON);
        check.setParent(impl);
        check.setImplementationType(ImplementationType.SD);
        sdCheck.setParent(check);
        sdCheck.setParentType(ElementKind.OPERATION_IMPLEMENTATION);
        steps(sdCheck, "1", "2");
        s2.setParent(sub);
        steps(s2, "1", "2");
        main.setImplementationDiagramType(ImplementationDiagramType.SD);
        s1.setParent(main);
        // S1 items 1 to 5 are call steps: a ref to test flow Sub, login directly, login through
        // interface I1, check, and login again; items 6 and 7 are plain steps.
        s1.addItem(new SDCallStepTO("1", new SDTestFlowRefTO(sub)));
        s1.addItem(new SDCallStepTO("2", new SDOperationCallTO(login)));
        // This operation is declared on interface I1, not on C1, so only the interface assignments
        // resolve it to C1.
        s1.addItem(new SDCallStepTO("3", new SDOperationCallTO(new SDOperationTO("SOid", "SO", "login", itf))));
        s1.addItem(new SDCallStepTO("4", new SDOperationCallTO(check)));
        s1.addItem(new SDCallStepTO("5", new SDOperationCallTO(login)));
        steps(s1, "6", "7");

        a1.setParent(act);
        // Node 1 branches to 2 and 3, both of which lead into node 5 inside region R; R leads on
        // to 7 and then to end node 8, and fork F's start S leads to a and b.
        ADNodeTO n1 = a1.addItem(new ADNodeTO("1"));
        ADNodeTO n2 = a1.addItem(new ADNodeTO("2"));
        ADNodeTO n3 = a1.addItem(new ADNodeTO("3"));
        ADSubActivityRegionTO region = a1.addItem(new ADSubActivityRegionTO("R"));
        ADNodeTO n5 = a1.addItem(new ADNodeTO("5"));
        ADNodeTO n7 = a1.addItem(new ADNodeTO("7"));
        n5.setRegion(region);
        new ADEdgeTO(n1, n2);
        new ADEdgeTO(n1, n3);
        new ADEdgeTO(n2, n5);
        new ADEdgeTO(n3, n5);
        new ADEdgeTO(region, n7);
        new ADEdgeTO(n7, a1.addItem(new ADEndNodeTO("8")));
        ADJoinForkRegionTO fork = a1.addItem(new ADJoinForkRegionTO("F"));
        fork.setStartNode(new ADAbstractStartNodeTO("S"));
        new ADEdgeTO(fork.getStartNode(), a1.addItem(new ADNodeTO("a")));
        new ADEdgeTO(fork.getStartNode(), a1.addItem(new ADNodeTO("b")));

        // I1 is implemented by C1; I2 only inherits C2; I3 has both and takes C1
        SCInterfaceGroupTO group = new SCInterfaceGroupTO();
        group.getInterfaces().add(assignment("I1id", impl, null));
        group.getInterfaces().add(assignment("I2id", null, other));
        group.getInterfaces().add(assignment("I3id", impl, other));
        sc.getGroups().add(group);
        // Points the test run at SC, the configuration that is stored below.
        TestRunData.getInstance().setSystemConfigurationUUID("SC");
        // Clearing first removes the elements that an earlier test's Model left in the store, such
        // as a renamed login.
        ExamServerRepo.INSTANCE.store().clear();
        ExamServerRepo.INSTANCE.store().put(impl, other, itf, login, check, sdCheck, sub, s2, main, s1, act, a1, sc);

        s1File = gen("S1", "import os, sys", "sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))",
                "import C1, S2", "def main():", "    S2.run()  #@S1:1", "    C1.login()  #@S1:2", "    C1.login()  #@S1:3",
                "    C1.check()  #@S1:4", "    C1.login()  #@S1:5", "    x = 1  #@S1:6", "    y = x + 1", "    y = y + 1",
                "    z = y  #@S1:7", "main()");
        c1File = gen("C1", "def login():", "    #@body OP", "    a = 1", "    return a", "    #@end", "def check():",
                "    b = 1  #@SDCK:1", "    return b  #@SDCK:2");
        gen("S2", "def run():", "    a = 1  #@S2:1", "    return a  #@S2:2");
        a1File = gen("A1", "def flow(flag):", "    x = flag  #@A1:1", "    if x:", "        y = 1  #@A1:2", "    else:",
                "        y = 2  #@A1:3", "    z = 3  #@A1:5", "    w = 4  #@A1:7", "    return w  #@A1:8", "flow(True)",
                "flow(False)", "def forked():", "    f = 0  #@A1:F", "    g = 1  #@A1:a", "    h = 2  #@A1:b", "forked()");
    }

    /**
     * direct may be null for an interface that only inherits, and inherited may be null for one
     * with no inherited class.
     */
    private static SCInterfaceTO assignment(String id, SCImplementationClassTO direct, SCImplementationClassTO inherited) {
        SCInterfaceTO itf = new SCInterfaceTO(id);
        itf.setImplementation(direct);
        itf.setInheritedImplementation(inherited);
        return itf;
    }

    private static void steps(AbstractEditableWithCreateNextLocalIdTO diagram, String... ids) {
        for (String id : ids) {
            diagram.addItem(new SDStepTO(id));
        }
    }

    static AbstractItemWithLocalIdTO item(AbstractEditableWithCreateNextLocalIdTO diagram, String localId) {
        // Returns the stored instance itself; get() throws NoSuchElementException when no item has
        // that local id.
        return diagram.getItems().stream().filter(i -> i.getLocalId().equals(localId)).findFirst().get();
    }

    /** Writes the generated module of the code element with this uuid. */
    static File gen(String uuid, String... lines) throws Exception {
        // The module goes to gen/<uuid>.py under the default project's location, with the
        // directory created if needed.
        File f = ProjectHelperExam.getDefaultEXAMProject().getLocation().append("gen/" + uuid + ".py").toFile();
        f.getParentFile().mkdirs();
        // Replaces any earlier content and ends each given string with a line separator, so lines
        // are numbered from 1 in argument order.
        Files.write(f.toPath(), Arrays.asList(lines));
        // The workspace refresh lets resources, editors and markers see the new file content.
        ProjectHelperExam.getDefaultEXAMProject().refreshLocal(IResource.DEPTH_INFINITE, null);
        return f;
    }
}
