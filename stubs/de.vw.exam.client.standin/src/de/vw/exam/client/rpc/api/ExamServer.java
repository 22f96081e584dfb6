// Stand-in for the model server: an in-memory store of model elements answering the debugger's queries.
package de.vw.exam.client.rpc.api;

import de.vw.exam.shared.ws1.anyeditor.AbstractEditableWithCreateNextLocalIdTO;
import de.vw.exam.shared.ws1.base.ModelElementTO;
import de.vw.exam.shared.ws1.base.OperationTO;
import de.vw.exam.shared.ws1.basetypes.ImplementationDiagramType;
import de.vw.exam.shared.ws1.basetypes.ImplementationType;
import de.vw.exam.shared.ws1.browser.BrowserElementTO;
import de.vw.exam.shared.ws1.pythonbody.PBOperationCTO;
import de.vw.exam.shared.ws1.sd.SDSequenceDiagramCTO;
import de.vw.exam.shared.ws1.sysconfig.SCSystemConfigurationCTO;
import de.vw.exam.shared.ws1.types.DiagramLocationTO;
import de.vw.exam.shared.ws1.types.impl.TypesFactoryImpl;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ExamServer {
	private final Map<String, ModelElementTO> byUuid = new LinkedHashMap<>();
	private final Map<String, ModelElementTO> byId = new LinkedHashMap<>();
	private final Modeler modeler = new Modeler();
	private final Sysconfig sysconfig = new Sysconfig();
	private final Debug debug = new Debug();

	public synchronized void put(ModelElementTO... elements) {
		for (ModelElementTO e : elements) {
			byUuid.put(e.getUuid(), e);
			byId.put(e.getId(), e);
		}
	}

	public synchronized void clear() {
		byUuid.clear();
		byId.clear();
	}

	public synchronized boolean isEmpty() {
		return byUuid.isEmpty();
	}

	public synchronized ModelElementTO getByUuid(String uuid) {
		return byUuid.get(uuid);
	}

	public synchronized ModelElementTO getById(String id) {
		return byId.get(id);
	}

	/** A copy of the stored elements, in the order they were put. */
	public synchronized List<ModelElementTO> elements() {
		return new ArrayList<>(byUuid.values());
	}

	/** The element itself if it is a diagram, else the stored diagram whose parent it is, or null. */
	public AbstractEditableWithCreateNextLocalIdTO diagramOf(ModelElementTO element) {
		if (element instanceof AbstractEditableWithCreateNextLocalIdTO d) {
			return d;
		}
		for (ModelElementTO e : elements()) {
			if (e instanceof AbstractEditableWithCreateNextLocalIdTO d && same(d.getParent(), element)) {
				return d;
			}
		}
		return null;
	}

	/** Same instance, or the same uuid. */
	public static boolean same(ModelElementTO a, ModelElementTO b) {
		return a == b || a != null && b != null && a.getUuid() != null && a.getUuid().equals(b.getUuid());
	}

	public Modeler modeler() {
		return modeler;
	}

	public Sysconfig sysconfig() {
		return sysconfig;
	}

	public Debug debug() {
		return debug;
	}

	public class Modeler {
		public ModelElementTO findById(String id) throws RemoteException {
			return getById(id);
		}

		public List<BrowserElementTO> findByUuid(List<String> uuids) throws RemoteException {
			List<BrowserElementTO> result = new ArrayList<>();
			for (String uuid : uuids) {
				if (getByUuid(uuid) instanceof BrowserElementTO b) {
					result.add(b);
				}
			}
			return result;
		}
	}

	public class Sysconfig {
		public List<SCSystemConfigurationCTO> load(List<String> ids) throws RemoteException {
			List<SCSystemConfigurationCTO> result = new ArrayList<>();
			for (String id : ids) {
				if (getById(id) instanceof SCSystemConfigurationCTO sc) {
					result.add(sc);
				}
			}
			return result;
		}
	}

	public class Debug {
		/** The location of the first item of the diagram of the element with this id, or null. */
		public DiagramLocationTO getDiagramStartLocation(String elementId) throws RemoteException {
			ModelElementTO element = getById(elementId);
			AbstractEditableWithCreateNextLocalIdTO diagram = element == null ? null : diagramOf(element);
			if (diagram == null || diagram.getItems().isEmpty()) {
				return null;
			}
			DiagramLocationTO loc = TypesFactoryImpl.eINSTANCE.createDiagramLocationTO();
			loc.setUuid(diagram.getUuid());
			loc.setLocalId(diagram.getItems().get(0).getLocalId());
			loc.setType(diagram instanceof SDSequenceDiagramCTO ? ImplementationDiagramType.SD : ImplementationDiagramType.AD);
			return loc;
		}

		/** The element an editor opens for this uuid: a diagram's owner, a Python operation's body. */
		public ModelElementTO getEditableElement(String uuid, String opName) throws RemoteException {
			ModelElementTO element = getByUuid(uuid);
			if (element instanceof AbstractEditableWithCreateNextLocalIdTO) {
				return element.getParent();
			}
			if (element instanceof OperationTO op && op.getImplementationType() == ImplementationType.PYTHON) {
				return new PBOperationCTO(op);
			}
			return element;
		}
	}
}
