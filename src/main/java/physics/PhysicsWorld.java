/*
 * Keeps the bodies and joints of a 2D simulation in doubly linked lists, and each call to step
 * advances them by dt. Each body also heads its own list of joint edges, one edge per joint end,
 * so the create and destroy methods must relink the world list and both bodies' edge lists
 * together. solve clears every flag, then for each dynamic body not yet solved it folds the COM
 * term and joint corrections into the body's velocity through solveIsland. The flags on bodies and
 * joints are per-step state that keeps any joint from being solved twice.
 */
package physics;

import common.Log2;
import common.Vec2;

import joints.Joint;
import joints.JointDef;
import joints.JointEdge;

public class PhysicsWorld {

    private final Vec2 gravity;

    // Linked list of all bodies
    private Body bodyList;

    // Linked list of all joints
    private Joint jointList;

    private int bodyCount;
    private int jointCount;


    public PhysicsWorld(){
        this(new Vec2());
    }

    public PhysicsWorld(Vec2 gravity){
        this.gravity = gravity;
        bodyList = null;
        jointList = null;
        bodyCount = 0;
        jointCount = 0;
    }

    private void dumpBodies(){
        Body body = bodyList;
        while (body != null){
            Log2.debug("world has body ====>>> " + body);
            body = body.body_next;
        }
    }

    /**
     * Clearing both flag sets first is what lets solveIsland treat a set flag as already handled
     * in this step; without it, anything marked in the previous step would be skipped from then
     * on.
     */
    private void solve(float dt) {
        for(Body body = bodyList; body != null; body = body.body_next){
            body.island_flag = false;
        }
        for(Joint joint = jointList; joint != null; joint = joint.joint_next){
            joint.joint_flag = false;
        }

        for(Body body= bodyList; body != null; body = body.body_next){
            if(body.island_flag)
                continue;
            // Bodies that are not dynamic, or whose type is 0, are never solved as the head of an
            // island.
            if(!body.dynamic || body.getType() == 0)
                continue;
            
            this.solveIsland(body, dt);
            // The flag is set only after solving, so bodies handled later skip joints that lead
            // back to this one; COM is zeroed so its term counts only in this step.
            body.island_flag = true;
            body.COM.setZero();
        }
    }
    
    private void solveIsland(Body bh, float dt){
        bh.beginStep();
        // Adds the COM term, scaled by mass and dt, to the force, then divides by (linZ*dt + 1):
        // with linZ 0.5 and dt 0.1 the force is divided by 1.05.
        bh.force.add(bh.COM.mul(bh.mass).mul(dt));
        bh.force.mul(1.0f/(bh.linZ*dt + 1));
        //apply joint force
        for(JointEdge jE = bh.jointList; jE != null; jE = jE.next){
            Joint joint = jE.joint;
            // Each joint sits on the edge lists of two bodies. The flag is set before the
            // other-body check, so a joint is visited at most once per step, even when it is then
            // skipped.
            if(joint.joint_flag)
                continue;
            joint.joint_flag = true;

            Body b3 = jE.b_other;
            if(b3.island_flag)
                continue;
            // Only a joint whose other end is dynamic is prepared and then solved, with four
            // velocity passes against this body.
            if(b3.dynamic){
                joint.prepare(bh, dt);
                for(int x = 0; x < 4; x++){
                    jE.joint.solveVelocity(bh);
                }
            }
        }
        Vec2 vBh = bh.velocity;
         // vBh = vBh + dt * force
        vBh.x = vBh.x + bh.force.x*dt;
        vBh.y = vBh.y + bh.force.y * dt;
        bh.endStep();
    }
    
    /**
     * Pushes the new body onto the head of the world list, so the list runs from newest to oldest.
     */
    public Body createBody(Vec2 center, int w, int h, float rotation, float density, String name){
        Body bh = new Body(center, w, h, rotation, density);
        bh.setName(name);
        bh.body_prev = null;
        bh.body_next = this.bodyList;
        if(bodyList != null)
            bodyList.body_prev = bh;
        this.bodyList = bh;
        bodyCount ++;
        if(Log2.isDebugEnabled())
            this.dumpBodies();
        return bh;
    }

    public Joint createJoint(JointDef jD){
        Joint j = Joint.create(this, jD);
        if(j == null){
            return null;
        }
        //frontend joint to world
        j.joint_prev = null;
        j.joint_next = jointList;
        if(jointList != null)
            jointList.joint_prev = j;
        jointList = j;
        ++jointCount;
        //connect joints to bodies

        JointEdge je1 = j.edgeA;
        je1.joint = j;
        je1.b_other = j.getBodyB();
        je1.prev = null;
        je1.next = j.getBodyA().jointList;
        if(j.getBodyA().jointList != null){
            j.getBodyA().jointList.prev = j.edgeA;
        }
        j.getBodyA().jointList = j.edgeA;

        JointEdge je2 = j.edgeB;
        je2.joint =j;
        je2.b_other = j.getBodyA();
        je2.prev = null;
        je2.next = j.getBodyB().jointList;
        if(j.getBodyB().jointList != null){
            j.getBodyB().jointList.prev = j.edgeB;
        }
        j.getBodyB().jointList = j.edgeB;

        return j;
    }
    
    public void destroyBody(Body bh){
        if(bodyCount <= 0)
            return;
        //delete the attached joints
        JointEdge jE = bh.jointList;
        while(jE != null){
            JointEdge jE_temp = jE;
            // The next edge is read before destroyJoint runs, because destroyJoint clears the prev
            // and next links of the edge it removes.
            jE = jE.next;
            Joint j = jE_temp.joint;
            if(j != null){
                destroyJoint(j);
            }
            bh.jointList = jE;
        }
        bh.jointList =null;
        if(bh.body_prev != null)
            bh.body_prev.body_next = bh.body_next;
        if(bh.body_next != null)
            bh.body_next.body_prev = bh.body_prev;
        if(bh == bodyList)
            bodyList = bh.body_next;
        --bodyCount;
        
    }
    
    /**
     * Unlinks the joint from the world list, then removes each of its two edges from its body's
     * list, moving that body's head pointer when the edge was first.
     */
    public void destroyJoint(Joint j){
        if(jointCount<=0)
            return;
        if(j.joint_prev != null)
            j.joint_prev.joint_next = j.joint_next;
        if(j.joint_next != null)
            j.joint_next.joint_prev = j.joint_prev;
        if(j == jointList)
            jointList = j.joint_next;
        Body b2 = j.getBodyA();
        Body b3 = j.getBodyB();

        JointEdge je1 = j.edgeA;
        if(je1.prev != null)
            je1.prev.next = je1.next;
        if(je1.next != null)
            je1.next.prev = je1.prev;
        if(je1 == b2.jointList)
            b2.jointList = je1.next;
        je1.prev = null;
        je1.next = null;

        //remove from the second body's jointList
        JointEdge je2 = j.edgeB;
        if(je2.prev != null)
            je2.prev.next = je2.next;
        if(je2.next != null)
            je2.next.prev = je2.prev;
        if(je2 == b3.jointList)
            b3.jointList = je2.next;
        je2.prev = null;
        je2.next = null;

        --jointCount;
    }

    public Vec2 getGravity(){
        return gravity;
    }
    
    public void step(float dt){
        this.solve(dt);
    }
}
