/*
 * Wraps one JPA entity type with lookups, named-query lists and writes over a single lazily opened
 * entity manager. Every method goes through getEntityManager, so all of them share that manager
 * and its transaction until closeEntityManager drops it. Writes begin and commit their own
 * transaction only when none is active, so a subclass can open one with beginTransaction, run
 * several writes and then commit or roll back once.
 */
package app.attendance;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;
import javax.persistence.PersistenceUnitUtil;
import javax.persistence.Query;

public class BaseFacade<T> {

    private final Class<T> entityClass;
    /**
     * Null until first use and again after closeEntityManager; setEntityManager lets several
     * facades share one manager.
     */
    private EntityManager entityManager;

    public BaseFacade(Class<T> entityClass) {
        this.entityClass = entityClass;
    }

    // opened on first use, and again after it was closed (by this facade or by another one sharing it)
    public EntityManager getEntityManager() {
        if (entityManager == null || !entityManager.isOpen()) {
            entityManager = DatabaseConnection.createEntityManager();
        }
        return entityManager;
    }

    public void setEntityManager(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    public void beginTransaction() {
        EntityTransaction tx = getEntityManager().getTransaction();
        // Begins only when no transaction is active, so calling it inside an open one does nothing
        // rather than failing.
        if (!tx.isActive()) {
            tx.begin();
        }
    }

    public void commitTransaction() {
        EntityTransaction tx = getEntityManager().getTransaction();
        if (tx.isActive()) {
            tx.commit();
        }
    }

    public void rollbackTransaction() {
        EntityTransaction tx = getEntityManager().getTransaction();
        if (tx.isActive()) {
            tx.rollback();
        }
    }

    public void closeEntityManager() {
        if (entityManager != null && entityManager.isOpen()) {
            // An active transaction is rolled back first, so uncommitted writes are dropped when
            // the manager closes, and clearing the field makes the next call open a fresh one.
            if (entityManager.getTransaction().isActive()) {
                entityManager.getTransaction().rollback();
            }
            entityManager.close();
        }
        entityManager = null;
    }

    public T find(Object id) {
        // A numeric id is converted to the entity's id type before the lookup, so 5L becomes the
        // Integer 5 for an Integer id. Narrowing follows Java conversion, so 70000 becomes 4464
        // for a short id; other id types keep the value as given.
        if (id instanceof Number) {
            Class<?> idType = getEntityManager().getMetamodel().entity(entityClass).getIdType().getJavaType();
            Number n = (Number) id;
            if (idType == Integer.class || idType == int.class) {
                id = n.intValue();
            } else if (idType == Short.class || idType == short.class) {
                id = n.shortValue();
            } else if (idType == Long.class || idType == long.class) {
                id = n.longValue();
            }
        }
        return getEntityManager().find(entityClass, id);
    }

    public T findById(Object id) {
        return find(id);
    }

    public List<T> findAll() {
        // Relies on a named query called the entity's simple name plus ".findAll", such as
        // "Crew.findAll".
        return new ArrayList<T>(getEntityManager().createNamedQuery(entityClass.getSimpleName() + ".findAll", entityClass).getResultList());
    }

    public List<T> queryList(String namedQuery, Map<String, ?> params) {
        Query query = getEntityManager().createNamedQuery(namedQuery);
        if (params != null) {
            for (Map.Entry<String, ?> param : params.entrySet()) {
                query.setParameter(param.getKey(), param.getValue());
            }
        }
        return new ArrayList<T>(query.getResultList());
    }

    public List<T> findByNamedQuery(String namedQuery, Map<String, ?> params) {
        return queryList(namedQuery, params);
    }

    // true when the query returns a row other than the entity itself
    public boolean isDuplicate(T entity, String namedQuery, Map<String, ?> params) {
        PersistenceUnitUtil util = getEntityManager().getEntityManagerFactory().getPersistenceUnitUtil();
        Object id = util.getIdentifier(entity);
        for (T row : queryList(namedQuery, params)) {
            // An entity with a null id counts any row as a duplicate; one with id 4 is flagged
            // only by a row whose id is not 4.
            if (id == null || !Objects.equals(id, util.getIdentifier(row))) {
                return true;
            }
        }
        return false;
    }

    // writes join the caller's transaction; with none open they commit by themselves
    private boolean beginIfNone() {
        if (getEntityManager().getTransaction().isActive()) {
            return false;
        }
        getEntityManager().getTransaction().begin();
        return true;
    }

    private void commitIfBegun(boolean begun) {
        if (begun) {
            getEntityManager().getTransaction().commit();
        }
    }

    public void create(T entity) {
        boolean begun = beginIfNone();
        getEntityManager().persist(entity);
        commitIfBegun(begun);
    }

    public void persist(T entity) {
        create(entity);
    }

    public T merge(T entity) {
        boolean begun = beginIfNone();
        T managed = getEntityManager().merge(entity);
        commitIfBegun(begun);
        return managed;
    }

    public void edit(T entity) {
        merge(entity);
    }

    public void remove(T entity) {
        boolean begun = beginIfNone();
        EntityManager em = getEntityManager();
        // A detached entity is merged first because remove accepts only managed instances.
        em.remove(em.contains(entity) ? entity : em.merge(entity));
        commitIfBegun(begun);
    }

    // insert a new row, or update the row with the entity's id
    public void save(T entity) {
        // A null id means the entity was never stored and is inserted; any other id is merged.
        if (getEntityManager().getEntityManagerFactory().getPersistenceUnitUtil().getIdentifier(entity) == null) {
            create(entity);
        } else {
            merge(entity);
        }
    }

    /**
     * The default check accepts every entity and adds nothing to the message.
     */
    public boolean beforeSave(T entity, StringBuffer msgout) {
        return true;
    }
}
