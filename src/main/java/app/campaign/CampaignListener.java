package app.campaign;

import app.network.ConnectionListener;

/**
 * Receives the reply of a beacon campaign request (app.network.CampanhaRequest): the campaigns
 * service's JSONObject as the task's result.
 */
public interface CampaignListener extends ConnectionListener {
}
