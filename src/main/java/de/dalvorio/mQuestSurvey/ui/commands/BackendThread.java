/*
 * Runs queued Runnables one after another on a single background thread. setTodo appends to a
 * shared static queue and wakes the waiting thread. That thread is created and started lazily by
 * getInstance; it takes entries from the front in FIFO order and runs each outside the queue lock,
 * so new work can be queued meanwhile. An optional Espresso IdlingResource is told busy or idle as
 * the queue fills and empties.
 */
package de.dalvorio.mQuestSurvey.ui.commands;

import androidx.test.espresso.IdlingResource;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.core.adaptor.AbstractEnvAdaptorFactory;

import java.util.Vector;

public class BackendThread extends Thread
{
   static IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.getLoggingAdaptor("de.dalvorio.core.me.gui.glasspane.BackendThread");

   private static Vector todoQueue;
   protected static BackendThread instance;
   private BackendThreadIdleResource mIdlingResource = null;


   static {
      todoQueue = new Vector();
   }

   private BackendThread(String name)
   {
      AbstractEnvAdaptorFactory.getInstance().setNameOfThread(this, name);
   }

   public static synchronized BackendThread getInstance()
   {
      if (instance == null)
      {
         instance = new BackendThread("CX Backend Thread");
         instance.start();
      }
      return instance;
   }

   /**
    * This only enqueues. Nothing runs until getInstance has started the thread, and any entries
    * queued earlier are then processed in order.
    */
   public static void setTodo(Runnable r)
   {
      synchronized (todoQueue)
      {
         todoQueue.addElement(r);
         todoQueue.notifyAll();
      }
   }

   public void handleTodos()
   {
      Runnable r;
      while (true)
      {
         synchronized (todoQueue)
         {
            if (!todoQueue.isEmpty())
            {
               if (mIdlingResource != null)
                  mIdlingResource.setIdleState(false);
               r = (Runnable) todoQueue.elementAt(0);
               todoQueue.removeElementAt(0);
            }
            else
            {
               if (mIdlingResource != null)
                  mIdlingResource.setIdleState(true);
               try
               {
                  // wait releases the queue lock until setTodo calls notifyAll; after waking,
                  // continue re-checks the queue.
                  todoQueue.wait();
               }
               catch (InterruptedException ex)
               {
                  // Log nur..
                  log.error("handleTodos: ", ex);
                  // On interrupt the loop ends and instance is cleared, so the next getInstance
                  // creates and starts a fresh thread. Entries already queued stay in the static
                  // queue.
                  instance = null;
                  break;
               }
               continue;
            }
         }
         if (null != r)
         {
            try
            {
               // Only RuntimeExceptions are caught and logged here, which keeps the loop going to
               // the next entry.
               r.run(); // run on this Thread!
            }
            catch (RuntimeException ex)
            {
               log.error("handleTodos: ", ex);
            }
         }
      }
   }

   public void run()
   {
      synchronized (instance)
      {
         handleTodos();
      }
   }

   /**
    * Creates the idle resource on first call; until then, handleTodos skips the idle-state
    * updates.
    */
   public IdlingResource getIdlingResource() {
      if(this.mIdlingResource == null)
      {
         this.mIdlingResource = new BackendThreadIdleResource();
      }

      return this.mIdlingResource;
   }

}
