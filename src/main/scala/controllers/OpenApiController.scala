/*
 * Renders the api HTML template and returns it as a 200 OK response from one stateless action.
 */
package controllers

import akka.actor.ActorSystem
import javax.inject._
import play.api.mvc._
import views._

@Singleton
class OpenApiController @Inject() (
    system: ActorSystem,
    cc: ControllerComponents
) extends AbstractController(cc) {
  def openAPI(): Action[AnyContent] = Action { implicit request: Request[AnyContent] =>
    Ok(html.api())
  }
}
